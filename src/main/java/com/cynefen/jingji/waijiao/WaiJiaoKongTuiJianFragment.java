/*
 * Shows a remote list page in a WebView with pull-to-refresh, and never lets that WebView follow a
 * link itself. onCreateView fills the cwv and mSwipeLayout fields, starts the load, then attaches
 * the clients and settings that the refresh listener and both clients share. A failed load or a
 * page title containing 404 puts a bundled error page in place, and a pull from that page loads
 * the list address again rather than reloading the error page. Links into the app's domain open in
 * a new WithinActivity; all other links are dropped.
 */
package com.cynefen.jingji.waijiao;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cynefen.jingji.JavaScriptInterface;
import com.cynefen.jingji.R;
import com.cynefen.jingji.WithinActivity;

@SuppressLint("ValidFragment")
public class WaiJiaoKongTuiJianFragment extends Fragment {
    private WebView cwv;
    private SwipeRefreshLayout mSwipeLayout;
    private final int REQUEST_CODE = 123;
    /**
     * Reloading while the error page is shown would only reload that page, so the list address in
     * url is loaded instead.
     */
    private SwipeRefreshLayout.OnRefreshListener RefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            if (cwv.getUrl().equals("file:///android_asset/err.html")){
                cwv.loadUrl(url);
            }else {
                cwv.reload();
            }
        }
    };// 刷新监听器;

    public WaiJiaoKongTuiJianFragment() {
    }

    /**
     * Accepts the domain itself or any subdomain, ignoring case; for example a subdomain host
     * passes, while a host that ends in the same letters without a dot before them, or a URL with
     * no host, fails.
     */
    private static boolean isAppHost(String url) {
        String host = Uri.parse(url).getHost();
        return host != null && (host.equalsIgnoreCase("freight-cloud.example")
                || host.toLowerCase().endsWith(".freight-cloud.example"));
    }

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    /**
     * Start address, also the target when refreshing from the error page.
     */
    public String url = "https://app.freight-cloud.example/yun/tuisong/list";
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.fragment_waijiaokongtuijian,null);
        cwv = view.findViewById(R.id.webView);

        cwv.loadUrl(url);
        mSwipeLayout = view.findViewById(R.id.id_swipe);
        mSwipeLayout.setColorSchemeResources(android.R.color.holo_red_light, android.R.color.holo_blue_light,
                android.R.color.holo_orange_light, android.R.color.holo_green_light);
        mSwipeLayout.setOnRefreshListener(RefreshListener);
        // The spinner covers the first load and is cleared at progress 100.
        mSwipeLayout.setRefreshing(true);
        cwv.setWebViewClient(new WebViewClient(){
            // Returning true in both branches means this WebView never navigates: in-domain URLs
            // go to WithinActivity with the URL as an extra, and other URLs are ignored.
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // 如果有[返回]是[true]
                if (isAppHost(url)) {
                    cwv.playSoundEffect(SoundEffectConstants.CLICK);
                    Intent intent = new Intent(getActivity(), WithinActivity.class);
                    intent.putExtra("i", 1);
                    intent.putExtra("url", url);
                    startActivity(intent);
                    return true;
                }
                return true;
            }
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // onRefresh recognizes this page by its URL.
                view.loadUrl("file:///android_asset/err.html");
            }
        });
        WebSettings webSettings = cwv.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        // Web SQL data is kept under the app cache directory.
        webSettings.setDatabasePath(getActivity().getApplicationContext().getCacheDir()+"/databases");
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // setMixedContentMode exists only from Lollipop.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // Page scripts call into JavaScriptInterface through the global name app.
        cwv.addJavascriptInterface(new JavaScriptInterface(getActivity(), cwv), "app");

        cwv.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // 100 marks a finished load, so the spinner from creation or from a pull stops
                // here.
                if (newProgress == 100){
                    mSwipeLayout.setRefreshing(false);
                }
                super.onProgressChanged(view, newProgress);
            }
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Catches missing pages that load normally but carry a title such as "404 Not
                // Found".
                if (title.contains("404")) {
                    view.stopLoading();
                    view.loadUrl("file:///android_asset/err.html");
                }
            }
        });
        return view;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Other results skip the reload.
        if (requestCode == REQUEST_CODE &&  resultCode == Activity.RESULT_OK){
            cwv.reload();
        }
        Log.e("webView", "11");
    }

}
