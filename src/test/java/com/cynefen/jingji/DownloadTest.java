/*
 * Drives the bridge's download call against a local HTTP server that serves fixed bytes as a PNG,
 * under Robolectric with external storage mounted. Each test grants the storage permission or
 * withholds it, then waits until the progress dialog closes. The tests check the saved file and
 * the share chooser, that a name leaving the folder is refused, and that a missing permission is
 * requested rather than anything being written.
 */
package com.cynefen.jingji;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    private static final byte[] FILE = "not really a png, but served as one".getBytes();
    private HttpServer server;
    private String url;
    private MainActivity activity;

    @Before
    public void serveAFile() throws Exception {
        // Port 0 lets the system choose a free loopback port. The URL is built from the port
        // actually bound, so tests never compete for a fixed one.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/f.png", exchange -> {
            exchange.sendResponseHeaders(200, FILE.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(FILE);
            }
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/f.png";
        // Storage is marked as mounted before the activity is built, so the download has a folder
        // to write into.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        activity = Robolectric.setupActivity(MainActivity.class);
    }

    @After
    public void stop() {
        server.stop(0);
    }

    /** The page asks to save url as name; returns when the download thread has ended. */
    private void download(String name) throws Exception {
        Pages.bridge(activity.<android.webkit.WebView>findViewById(R.id.webView)).download(url, name);
        // The progress dialog closes when the download thread ends, so once it is hidden the file
        // has been written or abandoned.
        Pages.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void savesIntoTheDownloadFolderAndShares() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        download("f.png");
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("取消", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        File saved = new File(Environment.getExternalStorageDirectory(), "download/f.png");
        assertArrayEquals(FILE, Files.readAllBytes(saved.toPath()));
        // The chooser may start a looper turn after the dialog closes, so the test waits for it
        // instead of reading it at once.
        Pages.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", share.getType());
        // The shared stream is a content URI under the app's authority rather than a raw file
        // path, ending in download/f.png.
        assertEquals(Uri.parse("content://com.cynefen.jingji/download/f.png"), share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void refusesANameOutsideTheFolder() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A name containing .. would resolve above the download folder. Nothing may appear in the
        // storage root and no share may start.
        download("../x");
        assertFalse(new File(Environment.getExternalStorageDirectory(), "x").exists());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void withoutPermissionAsksForItAndSavesNothing() throws Exception {
        download("f.png");
        // Without WRITE_EXTERNAL_STORAGE the download requests it with request code 300 and writes
        // nothing.
        assertEquals(300, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertFalse(new File(Environment.getExternalStorageDirectory(), "download/f.png").exists());
    }
}
