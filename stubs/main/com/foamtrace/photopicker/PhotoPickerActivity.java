/*
 * Stand-in for the photo picker library (not served by any registry here): the picker screen.
 * It lists the image files in the device's Pictures and DCIM folders (and the earlier choice),
 * with the earlier choice checked. In MULTI mode at most EXTRA_MAX_TOTAL stay checked and
 * "确定" returns them; in SINGLE mode a tap returns that one. The paths come back under
 * EXTRA_RESULT. There is no camera.
 */
package com.foamtrace.photopicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;

public class PhotoPickerActivity extends Activity {
    public static final String EXTRA_RESULT = "photo_paths";
    public static final String EXTRA_SELECT_MODEL = "select_model";
    public static final String EXTRA_MAX_TOTAL = "max_total";
    public static final String EXTRA_SELECTED = "selected_paths";
    private final ArrayList<String> files = new ArrayList<String>();
    private ListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final boolean single = getIntent().getSerializableExtra(EXTRA_SELECT_MODEL) == SelectModel.SINGLE;
        final int maxTotal = single ? 1 : getIntent().getIntExtra(EXTRA_MAX_TOTAL, Integer.MAX_VALUE);
        ArrayList<String> selected = getIntent().getStringArrayListExtra(EXTRA_SELECTED);
        if (selected != null) {
            files.addAll(selected);
        }
        addImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
        addImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));

        list = new ListView(this);
        list.setChoiceMode(single ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_MULTIPLE);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, files));
        for (int i = 0; selected != null && i < selected.size(); i++) {
            list.setItemChecked(i, true);
        }
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (single) {
                    finishWithChoice();
                } else if (list.getCheckedItemCount() > maxTotal) {
                    list.setItemChecked(position, false);
                }
            }
        });
        Button done = new Button(this);
        done.setText("确定");
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishWithChoice();
            }
        });
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        layout.addView(done);
        setContentView(layout);
    }

    private void addImages(File dir) {
        File[] children = dir.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            String path = children[i].getPath();
            if (children[i].isDirectory()) {
                addImages(children[i]);
            } else if (path.toLowerCase().matches(".*\\.(jpe?g|png|gif|bmp|webp)") && !files.contains(path)) {
                files.add(path);
            }
        }
    }

    private void finishWithChoice() {
        ArrayList<String> chosen = new ArrayList<String>();
        SparseBooleanArray checked = list.getCheckedItemPositions();
        for (int i = 0; i < files.size(); i++) {
            if (checked.get(i)) {
                chosen.add(files.get(i));
            }
        }
        setResult(RESULT_OK, new Intent().putStringArrayListExtra(EXTRA_RESULT, chosen));
        finish();
    }
}
