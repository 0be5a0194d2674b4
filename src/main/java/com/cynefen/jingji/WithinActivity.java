/*
 * Shows another in-app URL in its own screen: one WaiJiaoKongFragment fills the content area, Up
 * finishes the screen, and results are forwarded to the bridge as in MainActivity.
 */
package com.cynefen.jingji;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.cynefen.jingji.waijiao.WaiJiaoKongFragment;

/**
 * An in-app page: the "url" extra shown by a WaiJiaoKongFragment, so it has the tabs' web
 * settings, error page, refresh and bridge.
 */
public class WithinActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme must supply an action bar, because getSupportActionBar is used directly.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        WaiJiaoKongFragment fragment = new WaiJiaoKongFragment();
        // url is set on the field before the transaction commits, so it is already in place when
        // the fragment builds its view.
        fragment.url = getIntent().getStringExtra("url");
        // replace, not add: a fragment restored after a restart would have lost its url.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // finish closes only this screen and returns to the page that opened it. super still
            // runs and its return value is passed on.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        JavaScriptInterface.onActivityResult(requestCode, resultCode, data);
    }
}
