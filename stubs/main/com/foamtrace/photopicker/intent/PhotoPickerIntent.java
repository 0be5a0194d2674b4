/*
 * Stand-in for the photo picker library (not served by any registry here): opens
 * PhotoPickerActivity with the choice's settings.
 */
package com.foamtrace.photopicker.intent;

import android.content.Context;
import android.content.Intent;

import com.foamtrace.photopicker.PhotoPickerActivity;
import com.foamtrace.photopicker.SelectModel;

import java.util.ArrayList;

public class PhotoPickerIntent extends Intent {
    public PhotoPickerIntent(Context context) {
        super(context, PhotoPickerActivity.class);
    }

    public void setSelectModel(SelectModel model) {
        putExtra(PhotoPickerActivity.EXTRA_SELECT_MODEL, model);
    }

    /** The stand-in has no camera: nothing to show. */
    public void setShowCarema(boolean showCamera) {
    }

    public void setMaxTotal(int maxTotal) {
        putExtra(PhotoPickerActivity.EXTRA_MAX_TOTAL, maxTotal);
    }

    public void setSelectedPaths(ArrayList<String> paths) {
        putStringArrayListExtra(PhotoPickerActivity.EXTRA_SELECTED, paths);
    }
}
