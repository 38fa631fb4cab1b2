package com.lanrinor.mkf.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrinor.mkf.R;
import com.lanrinor.mkf.common.Mp4GalleryAdapter;
import com.lanrinor.mkf.common.ThreadPool;
import com.lanrinor.mkf.thread.LoadMp4TimeQueueThread;

import java.io.File;
import java.util.ArrayList;

/**
 * Video grid of one folder (extra "path"), four per row with each video's first frame and mm:ss
 * length. A tap plays the video; a long press enters delete mode as in PicGalleryActivity.
 */
public class Mp4GalleryActivity extends Activity implements View.OnClickListener {

    /**
     * True while in delete mode; read by Mp4GalleryAdapter.
     */
    public static boolean deleteSelected = false;

    /**
     * The live gallery, for showMp4Time; null when none is shown.
     */
    private static Mp4GalleryActivity activity;

    private ListView listView;
    private View btn_cancel;
    private View btn_trash;
    private Mp4GalleryAdapter adapter;
    private LoadMp4TimeQueueThread loadMp4TimeQueueThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mp4_gallery);
        deleteSelected = false;
        listView = (ListView) findViewById(R.id.lv_gallery);
        btn_cancel = findViewById(R.id.btn_cancel);
        btn_trash = findViewById(R.id.btn_trash);
        findViewById(R.id.btn_back).setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
        btn_trash.setOnClickListener(this);
        activity = this;
        // The adapter creates the shared retriever the duration thread reads with.
        adapter = new Mp4GalleryAdapter(this, getIntent().getStringExtra("path"));
        listView.setAdapter(adapter);
        loadMp4TimeQueueThread = new LoadMp4TimeQueueThread();
        ThreadPool.threadPool.submit(loadMp4TimeQueueThread);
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
                deleteMp4s();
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
    private void deleteMp4s() {
        ArrayList<String> newList = new ArrayList<>();
        for (int i = 0; i < adapter.mp4s.size(); i++) {
            Boolean selected = adapter.isSelected.get(i);
            if (selected != null && selected) {
                new File(adapter.mp4s.get(i)).delete();
            } else {
                newList.add(adapter.mp4s.get(i));
            }
        }
        adapter.setData(newList);
        hideDeleteIcon();
    }

    /**
     * Called by LoadMp4TimeQueueThread when a duration is read; tag is "time" plus the path, the
     * tag of the cell's time TextView.
     */
    public static void showMp4Time(final String tag, final String time) {
        final Mp4GalleryActivity gallery = activity;
        if (gallery == null) {
            return;
        }
        gallery.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TextView textView = (TextView) gallery.listView.findViewWithTag(tag);
                if (textView != null) {
                    textView.setText(time);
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
        if (activity == this) {
            activity = null;
        }
        // The thread waits in take(); an empty path wakes it (setDataSource("") fails and is
        // caught) so it sees the close and ends.
        loadMp4TimeQueueThread.threadClose();
        try {
            LoadMp4TimeQueueThread.outBytesQueue.put("");
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
