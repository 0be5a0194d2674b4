package com.cynefen.jingji.adapter;

/**
 * Only the type of an unused field of PhotoViewActivity, which pages through MyFragmentPagerAdapter.
 */
public class ImagePagerAdapter {
}
