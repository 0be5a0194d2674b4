/*
 * Loads a picture at an exact size: PictureUtil samples it down first, then createScaledBitmap
 * forces both dimensions, so a picture of another shape comes out stretched.
 */
package com.cynefen.jingji;

import android.graphics.Bitmap;

public class IOHelper {
    /**
     * The picture at path, sampled down by PictureUtil.getSmallBitmap and then scaled to exactly
     * width x height; filter as in Bitmap.createScaledBitmap.
     */
    public static Bitmap loadBitmap(String path, int width, int height, boolean filter) {
        return Bitmap.createScaledBitmap(PictureUtil.getSmallBitmap(path, width, height), width, height, filter);
    }
}
