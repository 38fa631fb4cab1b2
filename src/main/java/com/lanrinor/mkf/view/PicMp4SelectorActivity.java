package com.lanrinor.mkf.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import com.lanrinor.mkf.R;
import com.lanrinor.mkf.utils.APPManager;

/**
 * Opened by the gallery button of C05, C06 and MR100 with extra "extra_data" = "from_C05",
 * "from_C06" or "from_MR100". Maps it to that model's photo and video folders and opens the
 * photo or video gallery on the chosen one (extra "path").
 */
public class PicMp4SelectorActivity extends Activity implements View.OnClickListener {

    private String picPath;
    private String mp4Path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pic_mp4_selector);
        String from = getIntent().getStringExtra("extra_data");
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        if ("from_C06".equals(from)) {
            picPath = root + "/LiteBee/C06/picture";
            mp4Path = root + "/LiteBee/C06/mp4";
        } else if ("from_MR100".equals(from)) {
            picPath = root + "/LiteBee/MR100/picture";
            mp4Path = root + "/LiteBee/MR100/mp4";
        } else if ("from_C05".equals(from)) {
            // C05 keeps photos and videos in one folder.
            picPath = APPManager.getMediaPath();
            mp4Path = picPath;
        }
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_pic).setOnClickListener(this);
        findViewById(R.id.btn_mp4).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_pic:
                Intent pic = new Intent(this, PicGalleryActivity.class);
                pic.putExtra("path", picPath);
                startActivity(pic);
                break;
            case R.id.btn_mp4:
                Intent mp4 = new Intent(this, Mp4GalleryActivity.class);
                mp4.putExtra("path", mp4Path);
                startActivity(mp4);
                break;
        }
    }
}
