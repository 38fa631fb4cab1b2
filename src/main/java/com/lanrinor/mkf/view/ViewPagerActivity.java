/*
 * Full-screen picture browser. It reads a list of local file paths and a starting index from the
 * launching Intent, wraps each path in a zoomable PhotoView, and pages through them in a ViewPager
 * with an n/total counter. onCreate runs the steps in a fixed order because each step uses what
 * the one before it set up.
 */
package com.lanrinor.mkf.view;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.github.chrisbanes.photoview.PhotoView;
import com.lanrinor.mkf.R;
import com.lanrinor.mkf.common.PicBrowserAdapter;
import com.lanrinor.mkf.widget.HackyViewPager;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerActivity extends Activity {
    // 数据源
    private List<View> views = new ArrayList<View>();
    // 图片资源
    private ArrayList<String> pictures = new ArrayList<String>();
    // 图片初始位置(就是你点击的第几个图片)
    private int picIndex = 0;
    // ViewPager控件
    private ViewPager viewPager;
    // 当前指针的指向
    private TextView tv_index;

    /**
     * 初始化控件
     */
    private void init(){
        viewPager = (HackyViewPager) findViewById(R.id.view_pager);
        tv_index = (TextView) findViewById(R.id.tv_index);

        // Shows the 1-based position: with picIndex 0 and 5 pictures the label reads 1/5.
        tv_index.setText(picIndex + 1 + "/" + pictures.size());
    }

    /**
     * 初始化数据，准备数据源
     */
    private void initData() {
        Intent intent = getIntent();                            // 得到Intent对象
        // The pics extra must be present; without it pictures is null and the loop below throws.
        // If the index extra is absent, the browser starts at 0.
        pictures = intent.getStringArrayListExtra("pics");      // 获取图片集
        picIndex = intent.getIntExtra("index",0);               // 获取点击图片的初始位置

        // 从本地文件加载图片
        for (int i = 0; i < pictures.size(); i++) {
            // One view per path is created up front, before the adapter exists, and all of them
            // are kept in views.
            PhotoView imageView = new PhotoView(this);
            imageView.setImageURI(Uri.parse("file:///"+pictures.get(i)));
            views.add(imageView);   // 将PhotoView，一个一个添加到数据源中
        }
    }


    /**
     * 设置适配器
     */
    private void setAdapter(){
        PicBrowserAdapter adapter = new PicBrowserAdapter(views);
        viewPager.setAdapter(adapter);
        // Set after the adapter is attached so the tapped picture opens first; init has already
        // shown its number in the counter.
        viewPager.setCurrentItem(picIndex);  // 设置起始位置
    }


    /**
     * 设置事件监听
     */
    private void setListener(){
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int position) {          // 动态显示当前图片的指向
                // position is 0-based, so the third page reads 3/total.
                tv_index.setText(position + 1 + "/" + pictures.size());
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_pager);
        // initData must run first because init reads pictures and picIndex, and setAdapter needs
        // the viewPager that init looks up.
        initData();
        init();
        setAdapter();
        setListener();
    }
}
