/*
 * Stand-in for the photo picker library (not served by any registry here): the preview screen.
 * It shows the photo at the current item and returns the paths it was given, under
 * PhotoPickerActivity.EXTRA_RESULT.
 */
package com.foamtrace.photopicker;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import java.util.ArrayList;

public class PhotoPreviewActivity extends Activity {
    public static final String EXTRA_CURRENT_ITEM = "current_item";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<String> paths = getIntent().getStringArrayListExtra(PhotoPickerActivity.EXTRA_RESULT);
        ImageView image = new ImageView(this);
        image.setImageBitmap(BitmapFactory.decodeFile(paths.get(getIntent().getIntExtra(EXTRA_CURRENT_ITEM, 0))));
        setContentView(image);
        setResult(RESULT_OK, getIntent());
    }
}
