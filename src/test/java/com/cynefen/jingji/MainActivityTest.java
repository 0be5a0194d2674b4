/*
 * Checks the two tabs that MainActivity builds. Each loads its start page with the app bridge and
 * shows the refresh spinner until progress reaches 100. Links to the app's own host open
 * WithinActivity, while other links stay put. Load errors and error titles swap in the bundled
 * error page, and a pull to refresh leaves it again.
 */
package com.cynefen.jingji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String ERR = "file:///android_asset/err.html";

    private static WebView page(Fragment tab) {
        // The WebView is looked up inside the tab fragment's own view, so each tab yields its own
        // page and not the other tab's.
        return tab.getView().findViewById(R.id.webView);
    }

    private static void pullToRefresh(WebView page) throws Exception {
        // SwipeRefreshLayout keeps its listener in a private field with no getter. Reflection
        // fetches it and calls onRefresh as a pull gesture would, so the page's parent must be the
        // SwipeRefreshLayout.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(page.getParent())).onRefresh();
    }

    @Test
    public void bothTabsLoadTheirPagesWithTheBridge() {
        List<Fragment> tabs = Robolectric.setupActivity(MainActivity.class).getSupportFragmentManager().getFragments();
        assertEquals(2, tabs.size());
        assertEquals("https://app.freight-cloud.example/yun/console/waijiao", shadowOf(page(tabs.get(0))).getLastLoadedUrl());
        assertEquals("https://app.freight-cloud.example/yun/tuisong/list", shadowOf(page(tabs.get(1))).getLastLoadedUrl());
        for (Fragment tab : tabs) {
            assertNotNull(Pages.bridge(page(tab)));
            SwipeRefreshLayout swipe = (SwipeRefreshLayout) page(tab).getParent();
            // A fresh page counts as loading until the chrome client reports progress 100, which
            // stops the spinner.
            assertTrue(swipe.isRefreshing());
            shadowOf(page(tab)).getWebChromeClient().onProgressChanged(page(tab), 100);
            assertFalse(swipe.isRefreshing());
        }
    }

    @Test
    public void appHostLinksOpenWithinActivityOthersStay() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        for (Fragment tab : activity.getSupportFragmentManager().getFragments()) {
            WebView page = page(tab);
            WebViewClient client = shadowOf(page).getWebViewClient();
            // An upper-case host still counts as the app's host, so the host match ignores case.
            String link = "https://APP.freight-cloud.example/yun/order?id=7";
            assertTrue(client.shouldOverrideUrlLoading(page, link));
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(WithinActivity.class.getName(), started.getComponent().getClassName());
            assertEquals(1, started.getIntExtra("i", 0));

            // Building WithinActivity from the started intent shows the same link loading in the
            // inner page, with a bridge of its own.
            WithinActivity within = Robolectric.buildActivity(WithinActivity.class, started).setup().get();
            WebView inner = within.findViewById(R.id.webView);
            assertEquals(link, shadowOf(inner).getLastLoadedUrl());
            assertNotNull(Pages.bridge(inner));
            shadowOf(within).clickMenuItem(android.R.id.home);
            assertTrue(within.isFinishing());

            // A different host, a host sharing only the tail of the app host's name, and a mailto
            // link are all consumed (true) yet start nothing.
            for (String other : new String[] {"https://example.com/", "https://xfreight-cloud.example/a", "mailto:a@b.c"}) {
                assertTrue(client.shouldOverrideUrlLoading(page, other));
                assertNull(shadowOf(activity).getNextStartedActivity());
            }
        }
    }

    @Test
    public void errorsShowTheErrorPageAndRefreshGoesBackToTheUrl() throws Exception {
        Activity activity = Robolectric.setupActivity(MainActivity.class);
        for (Fragment tab : ((MainActivity) activity).getSupportFragmentManager().getFragments()) {
            WebView page = page(tab);
            String start = shadowOf(page).getLastLoadedUrl();
            // An error for the page's own URL replaces the page with the bundled error page.
            shadowOf(page).getWebViewClient().onReceivedError(page, -2, "offline", start);
            assertEquals(ERR, shadowOf(page).getLastLoadedUrl());
            pullToRefresh(page);
            // Refreshing from the error page loads the remembered start URL again instead of
            // reloading the error page.
            assertEquals(start, shadowOf(page).getLastLoadedUrl());

            shadowOf(page).getWebChromeClient().onReceivedTitle(page, "Fine");
            // A normal title leaves the page alone, and from then on a pull to refresh calls
            // reload rather than loading the URL.
            assertEquals(start, shadowOf(page).getLastLoadedUrl());
            pullToRefresh(page);
            assertEquals(1, shadowOf(page).getReloadInvocations());
            // A title of 404 Not Found counts as an error and also loads the error page.
            shadowOf(page).getWebChromeClient().onReceivedTitle(page, "404 Not Found");
            assertEquals(ERR, shadowOf(page).getLastLoadedUrl());
        }
    }
}
