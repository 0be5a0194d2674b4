/*
 * Full-screen pager for viewing a list of image paths, titled "n/total", with an optional delete
 * action. The caller passes the paths as "yixuanResults", the start page as "position" and a mode
 * as "dongzuo". InitView builds one YuLanTuPianFragment per path, replaces PhotoPicker.imagePaths
 * with the same paths and opens at the given page. Only "edit" mode shows the delete menu.
 * Confirming it finishes with RESULT_OK and the current page index, and the activity itself
 * removes nothing. Back or Up finishes without setting a result.
 */
package com.cynefen.jingji;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;

import com.cynefen.jingji.adapter.ImagePagerAdapter;
import com.cynefen.jingji.adapter.MyFragmentPagerAdapter;
import com.cynefen.jingji.adapter.PhotoViewPager;

import java.util.ArrayList;

public class PhotoViewActivity extends AppCompatActivity {
    private ActionBar actionBar;
    private ImagePagerAdapter adapter;
    private PhotoViewPager viewPager ;
    private ArrayList<Fragment> fragmentsList;
    private Fragment fragment;
    /**
     * Replaced by the intent's list in InitView, so the empty initial list is only a placeholder
     * until then.
     */
    private ArrayList<String> yixuanResults = new ArrayList<>();
    private String dongzuo;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_view);
        //设置ActionBar
        actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            actionBar.setElevation(0);
        }
        // From API 19 the status bar is made translucent so the pager can extend beneath it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            layoutParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        }
        // Alpha 0x66, about 40% opacity, so the photo shows through the action bar.
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#66373d41")));
        InitView();
    }

    private void InitView(){
        viewPager = findViewById(R.id.viewPager);
        //取出intent中的数据
        Intent intent = getIntent();
        yixuanResults = intent.getStringArrayListExtra("yixuanResults");
        dongzuo = intent.getStringExtra("dongzuo");
        //创建要在viewpage中显示的fragment
        fragmentsList = new ArrayList<Fragment>();
        for (int i=0;i<yixuanResults.size();i++){
            fragment = new YuLanTuPianFragment(yixuanResults.get(i),actionBar);//将图片地址和需要回显的ActionBar穿到单个图片的Fragment里
            Log.e("url",yixuanResults.get(i));
            fragmentsList.add(fragment);
        }

        MyFragmentPagerAdapter pagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager(),fragmentsList);
        viewPager.setAdapter(pagerAdapter);
        // The same static list PhotoPicker previews and compares against, so after this screen
        // opens those paths count as the current selection.
        if (PhotoPicker.imagePaths == null)
            PhotoPicker.imagePaths = new ArrayList<>();

        PhotoPicker.imagePaths.clear();
        for (int i = 0; i < yixuanResults.size(); i++) {
            PhotoPicker.imagePaths.add(yixuanResults.get(i));
        }
        // Defaults to 0 when no position is passed. Example: index 2 of 5 images gives the title
        // "3/5".
        int index = intent.getIntExtra("position", 0);
        viewPager.setCurrentItem(index);
        setTitle((index+1)+"/"+yixuanResults.size());
        // ViewPager raises limits below 1 to 1, so one page on each side is still kept alive.
        viewPager.setOffscreenPageLimit(0);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the "n/total" title in step with swipes, using the same 1-based numbering
                // as InitView.
                setTitle((position+1)+"/"+yixuanResults.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        if(dongzuo.equals("edit")){
            getMenuInflater().inflate(R.menu.tupianyulan, menu);
            return true;
        }else{
            return false;
        }
    }
    @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The repeat-count check acts only on the first press, not on key repeats while the button
        // is held.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up does not return here, so the id is also checked against shanchu and passed to super.
        if (item.getItemId() == android.R.id.home)
            finish();
        if(item.getItemId() == R.id.shanchu){
            Log.e("index",""+viewPager.getCurrentItem());
            // A confirmation dialog guards the delete, and Cancel simply closes the dialog.
            AlertDialog.Builder builder = new AlertDialog.Builder(PhotoViewActivity.this);
            builder.setTitle("确认删除吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Intent intent = new Intent();
                            // The current page is read when the user confirms, so it is the image
                            // on screen at that moment.
                            intent.putExtra("position", viewPager.getCurrentItem());
                            // "position" carries the index of the image chosen for deletion back
                            // to the caller.
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    })
                    .show();
        }

        return super.onOptionsItemSelected(item);
    }
}
