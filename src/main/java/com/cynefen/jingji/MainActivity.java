/*
 * Builds the two-tab ViewPager in code, with the console page first and the push list second.
 * Every activity result is forwarded to the bridge, so screens opened from either tab report back
 * to their page.
 */
package com.cynefen.jingji;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.cynefen.jingji.adapter.MyFragmentPagerAdapter;
import com.cynefen.jingji.waijiao.WaiJiaoKongFragment;
import com.cynefen.jingji.waijiao.WaiJiaoKongTuiJianFragment;

import java.util.ArrayList;

/**
 * The launcher: the console tab and the push-list tab, side by side in a ViewPager.
 */
public class MainActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewPager viewPager = new ViewPager(this);
        // FragmentPagerAdapter tags its fragments with the pager's id, so a pager built in code
        // must be given one before the adapter adds pages.
        viewPager.setId(R.id.viewPager);
        ArrayList<Fragment> fragmentsList = new ArrayList<Fragment>();
        fragmentsList.add(new WaiJiaoKongFragment());
        fragmentsList.add(new WaiJiaoKongTuiJianFragment());
        viewPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentsList));
        setContentView(viewPager);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Screens the bridge starts with activity.startActivityForResult return here and not to
        // the fragment, hence this forwarding.
        JavaScriptInterface.onActivityResult(requestCode, resultCode, data);
    }
}
