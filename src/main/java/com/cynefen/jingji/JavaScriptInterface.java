/*
 * Connects the web page to native screens. Page calls switch to the UI thread and open the photo
 * picker, the preview, the viewer, a download or a location client, and answers return as
 * javascript: URLs loaded into the same WebView. Screens started for a result report back to the
 * hosting activity, which forwards to the static onActivityResult. The static field current then
 * routes the result to the bridge that opened the screen, and that bridge's pictureHandler calls
 * the page's getPicture. The chosen paths and the thumbnails live in static PhotoPicker fields
 * that all bridges share.
 */
package com.cynefen.jingji;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.baidu.location.LocationClient;
import com.foamtrace.photopicker.PhotoPickerActivity;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * The page's window.app. Pages call it on a background thread, so calls that open screens, build
 * dialogs or Handlers are run on the UI thread.
 */
public class JavaScriptInterface {
    /** Request code of PhotoViewActivity; PhotoPicker uses 11 and 22. */
    public static final int REQUEST_VIEW_CODE = 33;
    /** The bridge whose page opened the picker, the preview or the viewer last; it gets the result. */
    private static JavaScriptInterface current;
    private Activity activity;
    private WebView webView;

    /**
     * 4041 (new choice) and 4042 (unchanged choice) both hand the thumbnails to the page's JS
     * function getPicture.
     */
    private Handler pictureHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Any other message is ignored. The array is built from PhotoPicker.SmallbitmapResult
            // when the message runs. Its entries are Base64 JPEG thumbnails, or "-1" for a web
            // URL, as PictureTest checks.
            if (msg.what == 4041 || msg.what == 4042) {
                // A javascript: URL runs getPicture inside the page, and the JSON array text is
                // its literal argument.
                webView.loadUrl("javascript:getPicture(" + new JSONArray(PhotoPicker.SmallbitmapResult) + ")");
            }
        }
    };

    public JavaScriptInterface(Activity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    /**
     * Called by the web screens' onActivityResult. The picker and the preview return the chosen
     * paths; the viewer returns the position of the picture to drop from the choice.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // With no bridge that opened a screen there is nowhere to deliver the result, and a result
        // other than RESULT_OK leaves the choice as it was.
        if (current == null || resultCode != Activity.RESULT_OK) {
            return;
        }
        ArrayList<String> paths;
        // The viewer's position indexes the current choice. For example, [a, b, c] with position 2
        // becomes [a, b]. A copy is edited, so imagePaths itself is untouched here.
        if (requestCode == REQUEST_VIEW_CODE) {
            paths = new ArrayList<String>(PhotoPicker.imagePaths);
            // getIntExtra returns an int, so this call is remove(int index) and not
            // remove(Object).
            paths.remove(data.getIntExtra("position", 0));
        } else if (requestCode == PhotoPicker.REQUEST_CAMERA_CODE || requestCode == PhotoPicker.REQUEST_PREVIEW_CODE) {
            // The picker and the preview both return the full chosen list under EXTRA_RESULT.
            paths = data.getStringArrayListExtra(PhotoPickerActivity.EXTRA_RESULT);
        } else {
            // Results for other request codes belong to other screens and are left alone.
            return;
        }
        // The handler passed in belongs to the bridge that opened the screen, so the thumbnails
        // reach that bridge's page.
        PhotoPicker.refreshAdpater(paths, current.pictureHandler);
    }

    /**
     * Every picker entry point goes through here, so current names this bridge before any screen
     * is started. A new PhotoPicker is made for each call.
     */
    private PhotoPicker photoPicker() {
        current = this;
        return new PhotoPicker(activity, webView);
    }

    @JavascriptInterface
    public void selectPicture(final int maxTotal) {
        // maxTotal reaches the picker as EXTRA_MAX_TOTAL, together with the multi-select model.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                photoPicker().SelectPicture(maxTotal);
            }
        });
    }

    @JavascriptInterface
    public void singlePicture() {
        // Opens the picker in single-select mode, so the page then gets exactly one thumbnail.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                photoPicker().SingleBrowsePictures();
            }
        });
    }

    @JavascriptInterface
    public void previewPicture(final int index) {
        // The preview is handed the current choice and answers through the same EXTRA_RESULT path
        // as the picker.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                photoPicker().PhotoPreview(index);
            }
        });
    }

    /**
     * Shows the current choice full screen from position; dongzuo "edit" lets the user delete one.
     */
    @JavascriptInterface
    public void viewPicture(final int position, final String dongzuo) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Set before the viewer starts, so its delete result comes back to this bridge.
                current = JavaScriptInterface.this;
                Intent intent = new Intent(activity, PhotoViewActivity.class);
                // A copy: the viewer rewrites PhotoPicker.imagePaths from this list.
                intent.putStringArrayListExtra("yixuanResults", new ArrayList<String>(PhotoPicker.imagePaths));
                intent.putExtra("dongzuo", dongzuo);
                // The viewer's title counts from one, so position 1 of three pictures shows "2/3".
                intent.putExtra("position", position);
                activity.startActivityForResult(intent, REQUEST_VIEW_CODE);
            }
        });
    }

    @JavascriptInterface
    public void download(final String url, final String name) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Posted to the UI thread because the download shows a progress dialog.
                // DownloadTest sees the file saved in the download folder and a share chooser
                // opened.
                new MyDownloadManager(activity, url, name, 0).startDownload();
            }
        });
    }

    /** The answer reaches the page's getLocation(...) through MyLocationListener. */
    @JavascriptInterface
    public void location() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A new client is made for each call. The listener gets the client so it can stop
                // it once a network fix arrives, as LocationTest shows.
                LocationClient client = new LocationClient(activity);
                client.registerLocationListener(new MyLocationListener(webView, client));
                client.start();
            }
        });
    }

    /** The WeChat profile of the last login, as JSON text ("null" before any). */
    @JavascriptInterface
    public String getWxInfo() {
        return String.valueOf(LoginInfo.wxinfo);
    }
}
