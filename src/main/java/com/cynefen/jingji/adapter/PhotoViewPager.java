/*
 * A plain ViewPager subclass. Layout inflation calls the (Context, AttributeSet) constructor,
 * which lets the activity_photo_view layout name this class.
 */
package com.cynefen.jingji.adapter;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The ViewPager of the activity_photo_view layout.
 */
public class PhotoViewPager extends ViewPager {
    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
