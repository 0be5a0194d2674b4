/*
 * Fills a full-screen ImageView with the picture at path, decoded by PictureUtil.getBitmap for the
 * display's pixel size. The ActionBar belongs to the hosting activity and is shared by every page,
 * so a tap on any page toggles the same bar.
 */
package com.cynefen.jingji;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * One page of PhotoViewActivity: the picture at path. A tap shows or hides the action bar.
 */
@SuppressLint("ValidFragment")
public class YuLanTuPianFragment extends Fragment {
    private String path;
    private ActionBar actionBar;

    /**
     * State comes only through this constructor, not through fragment arguments, so path and
     * actionBar are set only on instances made this way.
     */
    public YuLanTuPianFragment(String path, ActionBar actionBar) {
        this.path = path;
        this.actionBar = actionBar;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        ImageView imageView = new ImageView(getActivity());
        DisplayMetrics dm = getResources().getDisplayMetrics();
        imageView.setImageBitmap(PictureUtil.getBitmap(path, dm.widthPixels, dm.heightPixels));
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isShowing decides the direction, so each tap flips the bar, and the first tap
                // hides it.
                if (actionBar.isShowing()) {
                    actionBar.hide();
                } else {
                    actionBar.show();
                }
            }
        });
        return imageView;
    }
}
