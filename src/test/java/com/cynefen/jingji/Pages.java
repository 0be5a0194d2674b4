/*
 * Shared Robolectric helpers. They build MainActivity and return its first webView, fetch the
 * bridge a page registered under the name app, and poll a condition while draining the main
 * looper.
 */
package com.cynefen.jingji;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/** Test helper: the console tab's page as MainActivity shows it, and waiting on the app's threads. */
public class Pages {
    public static WebView consoleTab() {
        return Robolectric.setupActivity(MainActivity.class).findViewById(R.id.webView);
    }

    public static JavaScriptInterface bridge(WebView page) {
        // app is the name under which the page sees the bridge as window.app.
        return (JavaScriptInterface) shadowOf(page).getJavascriptInterface("app");
    }

    /** Runs the main looper until done holds; fails after five seconds. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            // Idling runs whatever background threads posted to the main looper. 500 rounds of 10
            // ms give the five seconds, and the final check reports the outcome.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
