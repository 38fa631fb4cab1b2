/*
 * Lists the .jpg, .jpeg and .png files of one directory and shows them in a grid whose rows each
 * hold up to four pictures, so the adapter counts rows, not pictures. getView fills each row's
 * four cells through setItem or inline code, and each cell gets a tag, a load request to the
 * activity's showPic, listeners and a selection circle. A click either toggles that picture in
 * isSelected, when PicGalleryActivity.deleteSelected is set, or opens ViewPagerActivity at that
 * picture. setData swaps in a new list and recomputes the row counts.
 */
package com.lanrinor.mkf.common;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lanrinor.mkf.R;
import com.lanrinor.mkf.view.PicGalleryActivity;
import com.lanrinor.mkf.view.ViewPagerActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/*
* 图片查看adapter
*/
public class PicGalleryAdapter extends BaseAdapter {

    /**
     * Number of grid rows: picture count divided by four, rounded up.
     */
    private int itemCount = 0;
    /**
     * Pictures in the last row, from 1 to 4; a full last row is stored as 4, not 0.
     */
    private int extraCount = 0;
    private PicGalleryActivity activity;
    private String picPath;
    private LayoutInflater inflater;
    private static Bitmap circle_white;
    private static Bitmap circle_green;
    /**
     * After initPic this names the same list object as pictures; setData later replaces only
     * pictures.
     */
    public ArrayList<String> picturesCache = new ArrayList<>();
    public ArrayList<String> pictures = new ArrayList<>();
    /**
     * Keys are absolute picture indexes, not row positions; a missing key is treated as
     * unselected.
     */
    public Map<Integer,Boolean> isSelected;//记录选中记录

    /**
     * The directory is scanned here, so itemCount and extraCount are ready before the first
     * getCount call.
     */
    public PicGalleryAdapter(PicGalleryActivity activity, String picPath) {
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
        this.picPath = picPath;
        initPic(picPath);
        circle_white = BitmapFactory.decodeResource(activity.getResources(), R.mipmap.circle_unselected);
        circle_green = BitmapFactory.decodeResource(activity.getResources(), R.mipmap.circle_selected);
        isSelected = new HashMap<>();
    }

    /*
    * 获取指定目录文件
    */
    private void initPic(String path) {
        // File.listFiles returns null when the path is not a readable directory, which leaves the
        // list empty; the order of the files is not guaranteed.
        File picDir = new File(path);
        File[] pics = picDir.listFiles();
        if (pics != null) {
            for (int i = 0; i < pics.length; i++) {
                String picPath = pics[i].getAbsolutePath();
                if (isPic(picPath)) {
                    pictures.add(picPath);
                }
            }
        }
        picturesCache = pictures;
        // Example: 10 pictures give 10/4+1 = 3 rows and 10%4 = 2 in the last row; 8 pictures give
        // 3 and 0, which becomes 2 rows with 4 in the last.
        itemCount = picturesCache.size() / 4 + 1;
        extraCount = picturesCache.size() % 4;
        if (extraCount == 0) {
            extraCount = 4;
            itemCount--;
        }
        LogUtil.LOGI("itemCount:" + itemCount + " extraCount:" + extraCount);
    }

    /**
     * 是否是图片
     */
    public static boolean isPic(String path) {
        boolean isPic = false;
        // Checks the last suffix of the lower-cased path, so dots in folder names or earlier in the
        // file name do not count.
        String type[] = path.toLowerCase().split("\\.");
        // A name with no dot splits into one element and is rejected.
        if (type.length > 1) {
            String temp = type[type.length - 1];
            if (temp.equals("jpg") || temp.equals("jpeg") || temp.equals("png")) {
                isPic = true;
            }
        }
        return isPic;
    }

    /**
     * Listeners are re-attached on every bind, so a recycled row acts on its current picture
     * indexes. pos is the absolute picture index and index is the cell 0–3.
     */
    private void setListener(final Holder holder, RelativeLayout rl, final int pos, final int index) {
        rl.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                activity.showDeleteIcon();
                activity.showTrashIcon();
                // Returning false leaves the long press unconsumed, so Android also delivers the
                // click when the finger lifts.
                return false;
            }
        });
        rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //删除状态 处理图片是否需要删除
                if (PicGalleryActivity.deleteSelected) {
                    // The cell index picks which circle of the row to toggle.
                    switch (index) {
                        case 0:
                            setSelectedIcon(holder.circle1,pos);
                            break;
                        case 1:
                            setSelectedIcon( holder.circle2,pos);
                            break;
                        case 2:
                            setSelectedIcon( holder.circle3,pos);
                            break;
                        case 3:
                            setSelectedIcon( holder.circle4,pos);
                            break;
                    }
                    //查看状态 查看图片
                } else {
                    // The viewer gets the start index and the whole current picture list.
                    Intent intent = new Intent();
                    intent.setClass(activity, ViewPagerActivity.class);
                    intent.putExtra("index", pos);
                    intent.putStringArrayListExtra("pics", pictures);
                    activity.startActivity(intent);
                }
            }
        });
    }

    @Override
    public int getCount() {
        LogUtil.LOGI("itemCount:" + itemCount);
        LogUtil.LOGI("重置显示");
        // Returns rows, not pictures; an empty directory gives 0.
        return itemCount;
    }

    @Override
    public Object getItem(int position) {
        return pictures.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Binds one row: cell k of row r shows picture r*4+k.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            holder = new Holder();
            convertView = inflater.inflate(R.layout.image_item, parent, false);
            holder.imageView1 = (ImageView) convertView.findViewById(R.id.iv_item_1);
            holder.imageView2 = (ImageView) convertView.findViewById(R.id.iv_item_2);
            holder.imageView3 = (ImageView) convertView.findViewById(R.id.iv_item_3);
            holder.imageView4 = (ImageView) convertView.findViewById(R.id.iv_item_4);
            holder.circle1 = (ImageView) convertView.findViewById(R.id.iv_item_selected_1);
            holder.circle2 = (ImageView) convertView.findViewById(R.id.iv_item_selected_2);
            holder.circle3 = (ImageView) convertView.findViewById(R.id.iv_item_selected_3);
            holder.circle4 = (ImageView) convertView.findViewById(R.id.iv_item_selected_4);
            holder.rl_1 = (RelativeLayout) convertView.findViewById(R.id.rl_1);
            holder.rl_2 = (RelativeLayout) convertView.findViewById(R.id.rl_2);
            holder.rl_3 = (RelativeLayout) convertView.findViewById(R.id.rl_3);
            holder.rl_4 = (RelativeLayout) convertView.findViewById(R.id.rl_4);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        LogUtil.LOGI("position == itemCount - 1:" + position+"  itemCount:"+itemCount);
        // Recycled views may still have cells hidden from an earlier last row, so all four are
        // shown first.
        showView(holder.rl_1, true);
        showView(holder.rl_2, true);
        showView(holder.rl_3, true);
        showView(holder.rl_4, true);
        // Only the last row can be short.
        if (position == (itemCount - 1)) {
            // Each pass fills cells 0 to i, so the final pass leaves exactly extraCount cells
            // filled; with extraCount 2, cells 0 and 1 hold pictures r*4 and r*4+1.
            for (int i = 0; i < extraCount; i++) {
                switch (i) {
                    case 0:
                        setItem(holder, holder.imageView1, holder.circle1,holder.rl_1, position, 0);
                        break;
                    case 1:
                        setItem(holder, holder.imageView1, holder.circle1,  holder.rl_1,position, 0);
                        setItem(holder, holder.imageView2, holder.circle2,holder.rl_2, position, 1);
                        break;
                    case 2:
                        setItem(holder, holder.imageView1, holder.circle1,holder.rl_1, position, 0);
                        setItem(holder, holder.imageView2, holder.circle2,holder.rl_2, position, 1);
                        setItem(holder, holder.imageView3, holder.circle3,holder.rl_3, position, 2);
                        break;
                    case 3:
                        setItem(holder, holder.imageView1, holder.circle1,holder.rl_1, position, 0);
                        setItem(holder, holder.imageView2, holder.circle2,holder.rl_2, position, 1);
                        setItem(holder, holder.imageView3, holder.circle3,holder.rl_3, position, 2);
                        setItem(holder, holder.imageView4, holder.circle4,holder.rl_4, position, 3);
                        break;
                }
            }

            // Hides the cells past the last picture; a full row (extraCount 4) takes the default
            // branch and returns with every cell visible.
            switch (extraCount) {
                case 0:
                    showView(holder.rl_1, false);
                    showView(holder.rl_2, false);
                    showView(holder.rl_3, false);
                    break;
                case 1:
                    showView(holder.rl_2, false);
                    showView(holder.rl_3, false);
                    break;
                case 2:
                    showView(holder.rl_3, false);
                    break;
                case 3:
                    break;
                default:
                    // 最后一行已满，全部显示
                    return convertView;
            }
            // Reached with 1 to 3 pictures, where the fourth cell is always empty.
            showView(holder.rl_4, false);
        } else {
            // Each ImageView is tagged with its path, the same string passed to loadPic as key.
            // Row 2, for example, shows pictures 8 to 11.
            holder.imageView1.setTag(pictures.get(position * 4));
            holder.imageView2.setTag(pictures.get(position * 4 + 1));
            holder.imageView3.setTag(pictures.get(position * 4 + 2));
            holder.imageView4.setTag(pictures.get(position * 4 + 3));
            loadPic(pictures.get(position * 4), pictures.get(position * 4));
            loadPic(pictures.get(position * 4 + 1), pictures.get(position * 4 + 1));
            loadPic(pictures.get(position * 4 + 2), pictures.get(position * 4 + 2));
            loadPic(pictures.get(position * 4 + 3), pictures.get(position * 4 + 3));
            setListener(holder, holder.rl_1, position * 4, 0);
            setListener(holder, holder.rl_2, position * 4 + 1, 1);
            setListener(holder, holder.rl_3, position * 4 + 2, 2);
            setListener(holder, holder.rl_4, position * 4 + 3, 3);
            showCircle(holder.circle1, PicGalleryActivity.deleteSelected, position * 4);
            showCircle(holder.circle2, PicGalleryActivity.deleteSelected, position * 4 + 1);
            showCircle(holder.circle3, PicGalleryActivity.deleteSelected, position * 4 + 2);
            showCircle(holder.circle4, PicGalleryActivity.deleteSelected, position * 4 + 3);
        }
        return convertView;
    }

    /**
     * Queues a task on ThreadPool.threadPool that calls activity.showPic with the path as both key
     * and file.
     */
    public void loadPic(final String key, final String picturePath) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                activity.showPic(key, picturePath);
            }
        };
        ThreadPool.threadPool.submit(thread);
    }

    /*
    *更新数据
    */
    public void setData(ArrayList<String> pictures) {
        // The caller's list is kept, not copied. isSelected is not cleared, so its indexes now
        // point into the new list.
        this.pictures = pictures;
        itemCount = pictures.size() / 4 + 1;
        extraCount = this.pictures.size() % 4;
        if (extraCount == 0) {
            extraCount = 4;
            itemCount--;
        }
        LogUtil.LOGI("重置后:" + itemCount + " extraCount :" + extraCount+"  :"+this.pictures.size());
    }

    /*
    *设置图片内容
    */
    public void setItem(Holder holder, ImageView iv, ImageView circle, RelativeLayout rl, int posotion, int index) {
        iv.setTag(pictures.get(posotion * 4 + index));
        loadPic(pictures.get(posotion * 4 + index), pictures.get(posotion * 4 + index));
        setListener(holder, rl, posotion * 4 + index, index);
        showCircle(circle, PicGalleryActivity.deleteSelected, posotion * 4 + index);
    }
    /*
    *设置图片选择图标
    */
    public void setSelectedIcon(ImageView circle, int pos) {
        // 通过集合判断是否被选中，刷新图标
        Boolean isChoseBoolean = isSelected.get(pos);
        // A selected picture becomes unselected; a picture never toggled (null) or unselected
        // becomes selected.
        if (isChoseBoolean != null && isChoseBoolean) {
            circle.setVisibility(View.VISIBLE);
            circle.setImageResource(R.mipmap.circle_unselected);
            isSelected.put(pos, false);
        } else if (isChoseBoolean != null && isChoseBoolean) {
        } else {
            circle.setVisibility(View.VISIBLE);
            circle.setImageResource(R.mipmap.circle_selected);
            isSelected.put(pos, true);
        }
    }
    /*
     *更新图片选择图标
     */
    public void showCircle(ImageView circle, boolean selected, int pos) {
        // In delete mode the circle reflects isSelected; otherwise it is hidden and reset, while
        // the stored selections stay in the map.
        if (selected) {
            circle.setVisibility(View.VISIBLE);
            Boolean bool=isSelected.get(pos);
            LogUtil.LOGI("bool:"+bool);
            if (bool == null) {
                circle.setImageResource(R.mipmap.circle_unselected);
            } else if (bool) {
                circle.setImageResource(R.mipmap.circle_selected);
            } else if (!bool) {
                circle.setImageResource(R.mipmap.circle_unselected);
            }
        } else {
            circle.setVisibility(View.INVISIBLE);
            circle.setImageResource(R.mipmap.circle_unselected);
        }
    }

    public void showView(View view, boolean show) {
        view.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Caches the views of one row so recycled rows skip the findViewById lookups.
     */
    public class Holder {
        public RelativeLayout rl_1;
        public RelativeLayout rl_2;
        public RelativeLayout rl_3;
        public RelativeLayout rl_4;
        public ImageView imageView1;
        public ImageView imageView2;
        public ImageView imageView3;
        public ImageView imageView4;
        public ImageView circle1;
        public ImageView circle2;
        public ImageView circle3;
        public ImageView circle4;
    }

}
