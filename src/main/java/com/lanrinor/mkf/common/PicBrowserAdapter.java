/*
 * Pages a ViewPager through a list of prebuilt views, adding a page's view to the container when
 * instantiated and removing it when destroyed; the view itself serves as the page key. Returning
 * POSITION_NONE for every page makes notifyDataSetChanged rebuild all pages.
 */
package com.lanrinor.mkf.common;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class PicBrowserAdapter extends PagerAdapter {  
    public List<View> views;  
  
       /**
        * The list is held by reference, so later changes show after notifyDataSetChanged.
        */
       public PicBrowserAdapter(List<View> list) {  
        this.views = list;  
    }  
  
    @Override  
    public int getCount() {  
        return views.size();  
    }  
  
    @Override  
    public int getItemPosition(Object object) {  
        super.getItemPosition(object);  
        return POSITION_NONE;  
    }  
  
    @Override  
    public Object instantiateItem(ViewGroup container, int position) {  
  
        View view = views.get(position);  
        container.addView(view);  
        return view;  
    }  
  
    @Override  
    public boolean isViewFromObject(View view, Object object) {  
        return view == object;  
    }  
  
    @Override  
    public void destroyItem(ViewGroup container, int position, Object object) {  
        // The page's own view: after a change to views, position may point at another one.
        container.removeView((View) object);  
    }  
}
