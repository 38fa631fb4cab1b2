// A stand-in for the LFilePicker library (com.leon.lfilepickerlibrary), which no registry here serves.
package com.leon.lfilepickerlibrary.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists a folder: a tap on a folder opens it, ".." goes up, a tap on a file returns its path as
 * the one entry of the "paths" list.
 */
public class LFilePickerActivity extends Activity {
    public static final String EXTRA_START_PATH = "startPath";

    private ArrayAdapter<String> mAdapter;
    private final List<File> mFiles = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView listView = new ListView(this);
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                File file = mFiles.get(position);
                if (file.isDirectory()) {
                    showDir(file);
                } else {
                    ArrayList<String> paths = new ArrayList<>();
                    paths.add(file.getAbsolutePath());
                    setResult(RESULT_OK, new Intent().putStringArrayListExtra("paths", paths));
                    finish();
                }
            }
        });
        setContentView(listView);
        String startPath = getIntent().getStringExtra(EXTRA_START_PATH);
        showDir(startPath != null ? new File(startPath) : Environment.getExternalStorageDirectory());
    }

    private void showDir(File dir) {
        setTitle(dir.getAbsolutePath());
        mFiles.clear();
        mAdapter.clear();
        if (dir.getParentFile() != null) {
            mFiles.add(dir.getParentFile());
            mAdapter.add("..");
        }
        File[] files = dir.listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                mFiles.add(file);
                mAdapter.add(file.isDirectory() ? file.getName() + "/" : file.getName());
            }
        }
    }
}
