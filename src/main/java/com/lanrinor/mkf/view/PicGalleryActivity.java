package com.lanrinor.mkf.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.lanrinor.mkf.R;
import com.lanrinor.mkf.common.BitmapManager;
import com.lanrinor.mkf.common.PicGalleryAdapter;

import java.io.File;
import java.util.ArrayList;

/**
 * Photo grid of one folder (extra "path"), four per row. A long press enters delete mode: taps
 * then toggle the circles and the trash deletes the selected files.
 */
public class PicGalleryActivity extends Activity implements View.OnClickListener {

    /**
     * True while in delete mode; read by PicGalleryAdapter.
     */
    public static boolean deleteSelected = false;

    private ListView listView;
    private View btn_cancel;
    private View btn_trash;
    private PicGalleryAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pic_gallery);
        deleteSelected = false;
        listView = (ListView) findViewById(R.id.lv_gallery);
        btn_cancel = findViewById(R.id.btn_cancel);
        btn_trash = findViewById(R.id.btn_trash);
        findViewById(R.id.btn_back).setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
        btn_trash.setOnClickListener(this);
        adapter = new PicGalleryAdapter(this, getIntent().getStringExtra("path"));
        listView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.btn_cancel:
                hideDeleteIcon();
                break;
            case R.id.btn_trash:
                deletePics();
                break;
        }
    }

    /**
     * Enters delete mode: every cell shows its selection circle.
     */
    public void showDeleteIcon() {
        deleteSelected = true;
        btn_cancel.setVisibility(View.VISIBLE);
        adapter.notifyDataSetChanged();
    }

    public void showTrashIcon() {
        btn_trash.setVisibility(View.VISIBLE);
    }

    /**
     * Leaves delete mode and drops the selection.
     */
    private void hideDeleteIcon() {
        deleteSelected = false;
        btn_cancel.setVisibility(View.GONE);
        btn_trash.setVisibility(View.GONE);
        adapter.isSelected.clear();
        adapter.notifyDataSetChanged();
    }

    /**
     * Deletes the selected files and shows the rest.
     */
    private void deletePics() {
        ArrayList<String> newList = new ArrayList<>();
        for (int i = 0; i < adapter.pictures.size(); i++) {
            Boolean selected = adapter.isSelected.get(i);
            if (selected != null && selected) {
                new File(adapter.pictures.get(i)).delete();
            } else {
                newList.add(adapter.pictures.get(i));
            }
        }
        adapter.setData(newList);
        hideDeleteIcon();
    }

    /**
     * Called on a pool thread by PicGalleryAdapter.loadPic; the cell's ImageView is tagged with
     * key (the path).
     */
    public void showPic(final String key, String path) {
        final Bitmap bitmap;
        // BitmapManager's cache is not thread-safe and several pool threads decode at once.
        synchronized (BitmapManager.class) {
            bitmap = BitmapManager.getBitmap(path);
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ImageView imageView = (ImageView) listView.findViewWithTag(key);
                if (imageView != null) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (deleteSelected) {
            hideDeleteIcon();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        deleteSelected = false;
    }
}
