/*
 * Exercises the picture bridge. The page asks for the picker, the preview or the viewer, and the
 * test plays the opened screen by feeding a result back into MainActivity. It then reads the
 * thumbnails that the page's getPicture receives. Native graphics mode gives real JPEG encoding
 * and decoding, so thumbnail bytes and sizes can be checked.
 */
package com.cynefen.jingji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.webkit.WebView;

import com.cynefen.jingji.adapter.PhotoViewPager;
import com.foamtrace.photopicker.PhotoPickerActivity;
import com.foamtrace.photopicker.PhotoPreviewActivity;
import com.foamtrace.photopicker.SelectModel;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PictureTest {
    private MainActivity activity;
    private WebView page;
    private JavaScriptInterface app;

    @Before
    public void openConsole() {
        // PhotoPicker.imagePaths is static and survives between tests, so it is cleared before
        // each activity is built.
        PhotoPicker.imagePaths = null;
        activity = Robolectric.setupActivity(MainActivity.class);
        page = activity.findViewById(R.id.webView);
        app = Pages.bridge(page);
    }

    private String jpeg(String name) throws Exception {
        File file = new File(activity.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank 400x300 bitmap compressed at quality 90 gives the picker a real JPEG file to
            // thumbnail.
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getPath();
    }

    /** Plays the screen the page opened for a result: it returns paths. */
    private Intent answer(String... paths) {
        // Takes the screen the bridge started for a result and answers RESULT_OK with the paths
        // under EXTRA_RESULT. That result reaches JavaScriptInterface.onActivityResult through
        // MainActivity. The opening intent is returned so callers can check how the screen was
        // started.
        IntentForResult opened = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(opened.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(PhotoPickerActivity.EXTRA_RESULT, new ArrayList<String>(Arrays.asList(paths))));
        return opened.intent;
    }

    /** What the page's getPicture got next. */
    private JSONArray pictures() throws Exception {
        Pages.waitFor(() -> shadowOf(page).getLastLoadedUrl().startsWith("javascript:getPicture("));
        String call = shadowOf(page).getLastLoadedUrl();
        // Blanking the page makes the next call wait for a fresh getPicture instead of matching
        // this one again.
        page.loadUrl("about:blank");
        return new JSONArray(call.substring("javascript:getPicture(".length(), call.length() - 1));
    }

    @Test
    public void chosenPicturesReachThePageAsThumbnails() throws Exception {
        String a = jpeg("a.jpg"), b = jpeg("b.jpg"), web = "http://app.freight-cloud.example/c.jpg";
        app.selectPicture(3);
        Intent picker = answer(a, b, web);
        assertEquals(PhotoPickerActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals(3, picker.getIntExtra(PhotoPickerActivity.EXTRA_MAX_TOTAL, 0));
        assertEquals(SelectModel.MULTI, picker.getSerializableExtra(PhotoPickerActivity.EXTRA_SELECT_MODEL));
        JSONArray thumbnails = pictures();
        assertEquals(3, thumbnails.length());
        for (int i = 0; i < 2; i++) {
            byte[] jpeg = Base64.decode(thumbnails.getString(i), Base64.DEFAULT);
            // 0xFF 0xD8 is the JPEG start-of-image marker, so each local entry decodes as a Base64
            // JPEG.
            assertEquals((byte) 0xFF, jpeg[0]);
            assertEquals((byte) 0xD8, jpeg[1]);
            Bitmap thumbnail = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
            // The thumbnail is a fixed 150 by 150 square even though the source is 400x300.
            assertEquals(150, thumbnail.getWidth());
            assertEquals(150, thumbnail.getHeight());
        }
        // The web URL gets the string -1 instead of a thumbnail.
        assertEquals("-1", thumbnails.getString(2));

        // The same choice again: the picker re-marks it, and the page still gets the thumbnails.
        app.selectPicture(3);
        picker = answer(a, b, web);
        // The earlier choice is passed back to the picker as EXTRA_SELECTED, in the same order.
        assertEquals(Arrays.asList(a, b, web), picker.getStringArrayListExtra(PhotoPickerActivity.EXTRA_SELECTED));
        assertEquals(thumbnails.toString(), pictures().toString());

        app.singlePicture();
        assertEquals(SelectModel.SINGLE, answer(a).getSerializableExtra(PhotoPickerActivity.EXTRA_SELECT_MODEL));
        assertEquals(1, pictures().length());

        app.previewPicture(0);
        Intent preview = answer(a);
        assertEquals(PhotoPreviewActivity.class.getName(), preview.getComponent().getClassName());
        // The preview is opened with the current choice under EXTRA_RESULT.
        assertEquals(Arrays.asList(a), preview.getStringArrayListExtra(PhotoPickerActivity.EXTRA_RESULT));
        assertEquals(1, pictures().length());
    }

    @Test
    public void viewerDeletesThePictureAtItsPosition() throws Exception {
        String a = jpeg("a.jpg"), b = jpeg("b.jpg"), c = jpeg("c.jpg");
        app.selectPicture(9);
        answer(a, b, c);
        pictures();

        // Opens the viewer at index 1 of three in edit mode; the title counts from one, so it
        // reads 2/3.
        app.viewPicture(1, "edit");
        IntentForResult opened = shadowOf(activity).getNextStartedActivityForResult();
        PhotoViewActivity viewer = Robolectric.buildActivity(PhotoViewActivity.class, opened.intent).setup().get();
        assertEquals("2/3", viewer.getTitle().toString());
        PhotoViewPager pager = viewer.findViewById(R.id.viewPager);
        // Paging to index 2 changes the title to 3/3, and that page is the one the delete removes.
        pager.setCurrentItem(2);
        assertEquals("3/3", viewer.getTitle().toString());
        // A tap on a page hides the action bar, which starts out shown.
        viewer.getSupportFragmentManager().getFragments().get(0).getView().performClick();
        assertFalse(viewer.getSupportActionBar().isShowing());

        RoboMenu menu = new RoboMenu(viewer);
        assertTrue(viewer.onCreateOptionsMenu(menu));
        assertEquals("删除", menu.findItem(R.id.shanchu).getTitle().toString());
        // Delete raises a confirm dialog, and its positive button removes the picture and finishes
        // the viewer.
        shadowOf(viewer).clickMenuItem(R.id.shanchu);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Pages.waitFor(() -> viewer.isFinishing());
        // The viewer's result is fed to MainActivity by hand, as a real return would be. c at
        // position 2 is gone, which leaves a and b.
        shadowOf(activity).receiveResult(opened.intent, shadowOf(viewer).getResultCode(), shadowOf(viewer).getResultIntent());
        assertEquals(2, pictures().length());
        assertEquals(Arrays.asList(a, b), PhotoPicker.imagePaths);
    }

    @Test
    public void viewerOpenedWhileThumbnailsAreMadeLeavesThemWhole() throws Exception {
        // Forty copies keep thumbnail work running while the viewer opens straight away, and the
        // page must still get all 40.
        String[] many = new String[40];
        Arrays.fill(many, jpeg("a.jpg"));
        app.selectPicture(40);
        answer(many);
        app.viewPicture(0, "view");
        // Creating the viewer makes it rewrite PhotoPicker.imagePaths from the copy it was handed.
        Robolectric.buildActivity(PhotoViewActivity.class, shadowOf(activity).getNextStartedActivityForResult().intent).setup();
        assertEquals(40, pictures().length());
    }

    @Test
    public void viewerWithoutEditHasNoMenu() {
        // The choice is set directly instead of through the picker, so no getPicture call follows.
        PhotoPicker.imagePaths = new ArrayList<String>(Arrays.asList("/sdcard/a.jpg"));
        app.viewPicture(0, "view");
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        PhotoViewActivity viewer = Robolectric.buildActivity(PhotoViewActivity.class, intent).setup().get();
        assertEquals("1/1", viewer.getTitle().toString());
        RoboMenu menu = new RoboMenu(viewer);
        // In view mode onCreateOptionsMenu returns false, so no menu shows and there is no delete
        // item.
        assertFalse(viewer.onCreateOptionsMenu(menu));
        assertNull(menu.findItem(R.id.shanchu));
    }
}
