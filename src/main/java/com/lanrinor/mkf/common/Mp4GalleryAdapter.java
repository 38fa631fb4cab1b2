/*
 * Shows the .mp4 files directly inside one directory as a grid of list rows with four cells each:
 * a frame thumbnail, a duration label and a selection circle. The constructor scans the directory
 * and derives the row count and last-row fill, which setData recomputes for a new list. getView
 * maps row r to files 4r to 4r+3, starts an AsyncTask per cell for the frame, and reads durations
 * from the static cache or queues the path on LoadMp4TimeQueueThread.outBytesQueue. A click
 * toggles the file in isSelected while Mp4GalleryActivity.deleteSelected is set, and otherwise
 * opens the video in another app.
 */
package com.lanrinor.mkf.common;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.lanrinor.mkf.R;
import com.lanrinor.mkf.thread.LoadMp4TimeQueueThread;
import com.lanrinor.mkf.view.Mp4GalleryActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Mp4GalleryAdapter extends BaseAdapter {

    private String dirPath;
    /**
     * Number of files in the last row, 1 to 4 after setData or initMp4s. A full last row counts as
     * 4, not 0.
     */
    private int extraCount = 0;//正好容不下一屏图,此时有多余的界面空着保存多余的图片
    private LayoutInflater inflater;
    private Mp4GalleryActivity activity;
    /**
     * Number of list rows, ceil(files / 4); getCount returns it, so the list shows rows, not
     * files.
     */
    private int itemCount = 0;
    /**
     * Selection state keyed by file index (row * 4 + column), not by row; a missing key counts as
     * unselected.
     */
    public Map<Integer, Boolean> isSelected;
    /**
     * Paths of the listed videos, read by index in getView, so itemCount and extraCount must be
     * recomputed whenever it changes, as setData does.
     */
    public ArrayList<String> mp4s = new ArrayList<>();
    /**
     * After initMp4s this is the same list object as mp4s, not a copy; setData swaps mp4s for
     * another list and leaves this one holding the scanned directory.
     */
    public ArrayList<String> mp4sCache = new ArrayList<>();

    /**
     * Formatted durations keyed by full path, static so they are shared by every instance;
     * setMp4Time shows a hit as-is and queues the path on a miss.
     */
    public static Map<String,String> durations = new HashMap<>();

    /**
     * Scans the directory before the adapter is handed to a list, so getCount is right from the
     * first layout; the static retriever is created only while it is still null.
     */
    public Mp4GalleryAdapter(Mp4GalleryActivity activity,String dirPath) {
        super();
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        this.dirPath = dirPath;
        initMp4s(dirPath);
        if (mediaRetriever == null)
            mediaRetriever = new MediaMetadataRetriever();
        isSelected = new HashMap<>();


    }

    /**
     * Takes the list by reference and recomputes the row layout; nothing here notifies the list
     * view. Example: 10 paths give 10/4+1 = 3 rows with 2 in the last; 8 paths give remainder 0,
     * corrected to 2 rows with a full last row of 4; an empty list gives 0 rows.
     */
    public void setData(ArrayList<String> mp4s){
        this.mp4s = mp4s;
        itemCount = mp4s.size() / 4 + 1;
        this.extraCount = this.mp4s.size() % 4;
        if (this.extraCount == 0) {
            itemCount -= 1;
            extraCount = 4;
        }
    }

    /**
     * Tags the view with the path before starting the task, so on completion the task can tell
     * whether the view still shows this file. Each call starts a new AsyncTask; frames are not
     * cached between calls.
     */
    public void getBitmap(String mp4Path, ImageView view){
        view.setTag(mp4Path);
        new getBitMapTask(mp4Path, view).execute();
    }
    /**
     * 异步获取BitMap的AsyncTask类。
     */
    class getBitMapTask extends AsyncTask<String, Bitmap, Bitmap> {

        private ImageView imageView;
        private String filePath;

        getBitMapTask(String filePath,ImageView imageView) {

            this.filePath = filePath;
            this.imageView = imageView;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            return getMap(filePath);
        }

        @Override
        protected void onPostExecute(Bitmap value) {
            super.onPostExecute(value);
            // A null result clears the image. A cell recycled for another file meanwhile is left
            // to that file's task.
            if (filePath.equals(imageView.getTag())) {
                imageView.setImageBitmap(value);
            }

                }
    }


    @Override
    public int getCount() {
        return itemCount;
    }

    @Override

    public Object getItem(int position) {
        return mp4s.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Views of one row, cached in the row view's tag so findViewById runs only when a row is
     * inflated; suffixes 1 to 4 stand for columns 0 to 3.
     */
    public class Holder {
        public TextView tv_time_1;
        public ImageView imageView1, imageView2, imageView3, imageView4;
        public TextView tv_time_2;
        public TextView tv_time_3;
        public TextView tv_time_4;
        public ImageView circle1, circle2, circle3, circle4;
        public RelativeLayout rl_1, rl_2, rl_3, rl_4;
    }

    public static MediaMetadataRetriever mediaRetriever;

    /**
     * 读取与mp4同名的.jpeg缩略图，不存在时返回null
     * @param mp4Path
     * @return
     */
    public Bitmap getMp4BitMap(String mp4Path){
        // The path must contain a dot: otherwise lastIndexOf returns -1 and substring throws
        // StringIndexOutOfBoundsException.
        LogUtil.LOGI("mp4Path:"+mp4Path);
        // Only the last suffix is replaced, so "/sd/clip.mp4" looks for "/sd/clip.jpeg", also in
        // a folder with a dot in its name.
        String imagePath = mp4Path.substring(0, mp4Path.lastIndexOf('.'))+".jpeg";
        File imageFile = new File(imagePath);
        if (imageFile.exists()){
        }else{
            return null;
        }
        return BitmapManager.getBitmap(imagePath);
    }

    /**
     * Extracts a frame from the video at mp4Path and returns it, or null when the file cannot be
     * opened or decoded.
     */
    private Bitmap getMap(String mp4Path) {
        // A new retriever per call, released in finally on every path, so no retriever state is
        // shared between tasks.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever(); //实例化MediaMetadataRetriever对象
        try {
            retriever.setDataSource(mp4Path);//用指定resource的内容作为数据源
            return retriever.getFrameAtTime();//获得视频第一帧的Bitmap对象
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (RuntimeException e){
            e.printStackTrace();
        } finally {
            try {
                retriever.release(); //release
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Binds both listeners of one cell; position is the file index, column picks which of the
     * holder's circles a delete-mode click updates, and path is the file to open.
     */
    private void setListener(final Holder holder, final RelativeLayout rl, final int position, final int column, final String path) {
        rl.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                activity.showDeleteIcon();
                activity.showTrashIcon();
                // Returning false leaves the long press unconsumed, so the click listener also
                // runs when the finger lifts.
                return false;
            }
        });
        rl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Static flag of the activity, read at click time, so cells bound before delete
                // mode was entered still toggle selection.
                if (Mp4GalleryActivity.deleteSelected){
                    switch (column) {
                        case 0:
                            setSelectedIcon(holder.circle1, position);
                            break;
                        case 1:
                            setSelectedIcon(holder.circle2, position);
                            break;
                        case 2:
                            setSelectedIcon(holder.circle3, position);
                            break;
                        case 3:
                            setSelectedIcon(holder.circle4, position);
                            break;
                    }
                }else{
                    Uri fileUri = Uri.parse("file:///"+path);

                    // On Android N and later the file is shared through a content URI from
                    // FileProvider; the authority string must match a provider declared for the
                    // app, or getUriForFile throws IllegalArgumentException.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        fileUri = FileProvider.getUriForFile(activity,"com.lanrinor.mkf.common.GenericFileProvider",new File(path));
                    }else{
                        fileUri = Uri.parse("file:///"+path);
                    }

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(fileUri,"video/mp4");
                    // Lets the receiving app read the content URI, which it could not open
                    // otherwise.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    activity.startActivity(intent);
                }

            }
        });
    }

    /**
     * Reuses the holder of a recycled row, makes all cells visible, then binds the cells that have
     * files; in the last row only extraCount cells are bound and the rest are hidden.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Holder holder;
        if (convertView == null) {
            holder = new Holder();
            convertView = inflater.inflate(R.layout.mp4_image_item, parent, false);
            holder.imageView1 = (ImageView) convertView.findViewById(R.id.iv_item_1);
            holder.imageView2 = (ImageView) convertView.findViewById(R.id.iv_item_2);
            holder.imageView3 = (ImageView) convertView.findViewById(R.id.iv_item_3);
            holder.imageView4 = (ImageView) convertView.findViewById(R.id.iv_item_4);
            holder.tv_time_1 = (TextView)convertView.findViewById(R.id.tv_time_1);
            holder.tv_time_2 = (TextView)convertView.findViewById(R.id.tv_time_2);
            holder.tv_time_3 = (TextView)convertView.findViewById(R.id.tv_time_3);
            holder.tv_time_4 = (TextView)convertView.findViewById(R.id.tv_time_4);


            holder.circle1 = (ImageView) convertView.findViewById(R.id.iv_item_selected_1);
            holder.circle2 = (ImageView) convertView.findViewById(R.id.iv_item_selected_2);
            holder.circle3 = (ImageView) convertView.findViewById(R.id.iv_item_selected_3);
            holder.circle4 = (ImageView) convertView.findViewById(R.id.iv_item_selected_4);
            holder.rl_1 = (RelativeLayout) convertView.findViewById(R.id.rl_1);
            holder.rl_2 = (RelativeLayout) convertView.findViewById(R.id.rl_2);
            holder.rl_3 = (RelativeLayout) convertView.findViewById(R.id.rl_3);
            holder.rl_4 = (RelativeLayout) convertView.findViewById(R.id.rl_4);
            convertView.setTag(holder);
        }else{
            holder = (Holder) convertView.getTag();
        }
        LogUtil.LOGI("position == itemCount - 1:"+position+"  itemCount:"+itemCount);

        //通过隐藏否则回收复用后没有显示内容的View
        showView(holder.rl_1, true);
        // All four cells are made visible first because a recycled row may come from the last row,
        // where unused cells were hidden.
        showView(holder.rl_2, true);
        showView(holder.rl_3, true);
        showView(holder.rl_4, true);
        //最后一行可能不满4个
        if (position == itemCount - 1) {
            // Each case binds cells 0 to j, so the last iteration, j = extraCount - 1, leaves all
            // filled cells bound. Example: 10 files, last row 2, extraCount 2: j = 0 binds file 8,
            // then j = 1 binds files 8 and 9.
            for (int j = 0; j < extraCount; j++) {
                switch (j) {
                    case 0:
                        setItem(holder, holder.imageView1, holder.circle1,
                                holder.rl_1, position, 0);
                        getBitmap(mp4s.get((position*4)),holder.imageView1);

                        setMp4Time(holder,position,0);
                        break;
                    case 1:
                        setItem(holder, holder.imageView1, holder.circle1,
                                holder.rl_1, position, 0);
                        setItem(holder, holder.imageView2, holder.circle2,
                                holder.rl_2, position, 1);
                        getBitmap(mp4s.get((position*4)),holder.imageView1);
                        getBitmap(mp4s.get((position*4+1)),holder.imageView2);

                        setMp4Time(holder,position,0);
                        setMp4Time(holder,position,1);

                        break;
                    case 2:
                        setItem(holder, holder.imageView1, holder.circle1,
                                holder.rl_1, position, 0);
                        setItem(holder, holder.imageView2, holder.circle2,
                                holder.rl_2, position, 1);
                        setItem(holder, holder.imageView3, holder.circle3,
                                holder.rl_3, position, 2);
                        getBitmap(mp4s.get((position*4)),holder.imageView1);
                        getBitmap(mp4s.get((position*4+1)),holder.imageView2);
                        getBitmap(mp4s.get((position*4+2)),holder.imageView3);

                        setMp4Time(holder,position,0);
                        setMp4Time(holder,position,1);
                        setMp4Time(holder,position,2);

                        break;
                    case 3:
                        setItem(holder, holder.imageView1, holder.circle1,
                                holder.rl_1, position, 0);
                        setItem(holder, holder.imageView2, holder.circle2,
                                holder.rl_2, position, 1);
                        setItem(holder, holder.imageView3, holder.circle3,
                                holder.rl_3, position, 2);
                        setItem(holder, holder.imageView4, holder.circle4,
                                holder.rl_4, position, 3);
                        getBitmap(mp4s.get((position*4)),holder.imageView1);
                        getBitmap(mp4s.get((position*4+1)),holder.imageView2);
                        getBitmap(mp4s.get((position*4+2)),holder.imageView3);
                        getBitmap(mp4s.get((position*4+3)),holder.imageView4);

                        setMp4Time(holder,position,0);
                        setMp4Time(holder,position,1);
                        setMp4Time(holder,position,2);
                        setMp4Time(holder,position,3);

                        break;
                }
            }
            // Hides the cells past the last file; extraCount 4 hides none.
            switch (extraCount) {
                case 1:
                    showView(holder.rl_2, false);
                    showView(holder.rl_3, false);
                    showView(holder.rl_4, false);
                    break;
                case 2:
                    showView(holder.rl_3, false);
                    showView(holder.rl_4, false);
                    break;
                case 3:
                    showView(holder.rl_4, false);
                    break;
                case 0:
                    showView(holder.rl_1, false);
                    showView(holder.rl_2, false);
                    showView(holder.rl_3, false);
                    showView(holder.rl_4, false);
                    break;
            }
        } else {

            // Rows before the last are always full, so indexes 4r to 4r+3 all exist in mp4s.
            setMp4Time(holder,position,0);
            setMp4Time(holder,position,1);
            setMp4Time(holder,position,2);
            setMp4Time(holder,position,3);
            getBitmap(mp4s.get((position*4)),holder.imageView1);
            getBitmap(mp4s.get((position*4+1)),holder.imageView2);
            getBitmap(mp4s.get((position*4+2)),holder.imageView3);
            getBitmap(mp4s.get((position*4+3)),holder.imageView4);

            setListener(holder, holder.rl_1, position * 4, 0,
                    mp4s.get(position * 4));
            setListener(holder, holder.rl_2, position * 4 + 1, 1,
                    mp4s.get(position * 4 + 1));
            setListener(holder, holder.rl_3, position * 4 + 2, 2,
                    mp4s.get(position * 4 + 2));
            setListener(holder, holder.rl_4, position * 4 + 3, 3,
                    mp4s.get(position * 4 + 3));

            showCircle(holder.circle1, Mp4GalleryActivity.deleteSelected,
                    position * 4);
            showCircle(holder.circle2, Mp4GalleryActivity.deleteSelected,
                    position * 4 + 1);
            showCircle(holder.circle3, Mp4GalleryActivity.deleteSelected,
                    position * 4 + 2);
            showCircle(holder.circle4, Mp4GalleryActivity.deleteSelected,
                    position * 4 + 3);
        }


        return convertView;

    }

    /**
     * Fills the duration label of column index in row position from the static cache; on a miss
     * the label is tagged and the path queued on LoadMp4TimeQueueThread.outBytesQueue.
     */
    public void setMp4Time(final Holder holder, final int position, int index){
        LogUtil.LOGI("setMp4Time");
        switch (index){
            case 0:{
                String mp4Path = mp4s.get((position*4));
                String time = durations.get(mp4Path);
                if (time != null){
                    holder.tv_time_1.setText(time);
                }else{
                    try {
                        // The tag is "time" plus the path, which keeps it apart from the image
                        // views' tags that hold the bare path.
                        holder.tv_time_1.setTag("time"+mp4Path);
                        // If put is interrupted the path is not queued and only the stack trace is
                        // printed.
                        LoadMp4TimeQueueThread.outBytesQueue.put(mp4Path);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                break;

            }

            case 1:{
                String mp4Path = mp4s.get((position*4)+1);
                String time = durations.get(mp4Path);
                if (time != null){
                    holder.tv_time_2.setText(time);
                }else{
                    try {
                        holder.tv_time_2.setTag("time"+mp4Path);
                        LoadMp4TimeQueueThread.outBytesQueue.put(mp4Path);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                break;

            }
            case 2:{
                String mp4Path = mp4s.get((position*4)+2);
                String time = durations.get(mp4Path);
                if (time != null){
                    holder.tv_time_3.setText(time);
                }else{
                    try {
                        holder.tv_time_3.setTag("time"+mp4Path);
                        LoadMp4TimeQueueThread.outBytesQueue.put(mp4Path);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                break;

            }
            case 3:{
                String mp4Path = mp4s.get((position*4)+3);
                String time = durations.get(mp4Path);
                if (time != null){
                    holder.tv_time_4.setText(time);
                }else{
                    try {
                        holder.tv_time_4.setTag("time"+mp4Path);
                        LoadMp4TimeQueueThread.outBytesQueue.put(mp4Path);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                break;

            }
        }

    }

    /**
     * Turns a duration string in milliseconds into "mm:ss"; a non-numeric string makes
     * Integer.valueOf throw NumberFormatException.
     */
    public String getTime(String millisecond){
        // The division is done in int before the float conversion, so fractional seconds are
        // dropped. Example: "125999" gives time 125, minute 2.08 shown as "02", second 5 shown as
        // "05", result "02:05".
        float time = Integer.valueOf(millisecond)/1000;
        float minute = time/60;
        float second = time%60;
        String mStr = "";
        // Pads single digits with a zero; 100 minutes or more give three digits, since nothing
        // caps them.
        if (minute>=10){
            mStr = String.valueOf((int) minute);
        }else{
            mStr = "0"+String.valueOf((int) minute);
        }
        String sStr = "";
        if (second>=10){
            sStr = String.valueOf(Math.round(second));
        }else{
            sStr = "0"+String.valueOf(Math.round(second));
        }
        LogUtil.LOGI("time:"+mStr+":"+sStr);
        return mStr+":"+sStr;

    }

    /**
     * Binds one cell of the last row: tags the image with its path, sets the listeners and shows
     * the circle for file index position * 4 + index.
     */
    public void setItem(final Holder holder, ImageView imageView,
                        final ImageView circle, RelativeLayout rl, final int position, int index) {

        imageView.setTag(mp4s.get(position*4+index));
        setListener(holder, rl, position*4+index, index, mp4s.get(position*4+index));
        showCircle(circle, Mp4GalleryActivity.deleteSelected, position*4+index);
    }

    /**
     * Toggles the selection of file index position: a selected file becomes unselected, an
     * unselected or unknown one becomes selected; the circle is made visible either way.
     */
    public void setSelectedIcon(ImageView view, int position) {
        Boolean bool = isSelected.get(position);
        if (bool != null && bool == true) {
            view.setVisibility(View.VISIBLE);
            view.setImageResource(R.mipmap.circle_unselected);
            isSelected.put(position, false);
            return;
        } else if (bool != null && bool == true) {
            return;
        }
        view.setVisibility(View.VISIBLE);
        view.setImageResource(R.mipmap.circle_selected);
        isSelected.put(position, true);
    }

    /**
     * While showVisibility is true the circle shows the selected image only if isSelected holds
     * true for the file; otherwise, or outside delete mode where it is made invisible, it gets the
     * unselected image.
     */
    public void showCircle(ImageView view,
                           boolean showVisibility, int position) {
        if (showVisibility) {
            view.setVisibility(View.VISIBLE);
            Boolean bool = isSelected.get(position);
            LogUtil.LOGI("bool:"+bool);
            if (bool != null && bool == true) {
                view.setImageResource(R.mipmap.circle_selected);
                return;
            } else if (bool != null && bool == false) {
                view.setImageResource(R.mipmap.circle_unselected);
                return;
            }
        } else {
            view.setVisibility(View.INVISIBLE);
        }
        view.setImageResource(R.mipmap.circle_unselected);
    }

    /**
     * INVISIBLE rather than GONE keeps the view's space, so hidden cells do not shift the others
     * out of their columns.
     */
    public void showView(View imageView, boolean show) {
        if (show) {
            imageView.setVisibility(View.VISIBLE);
        } else {
            imageView.setVisibility(View.INVISIBLE);
        }
    }

    //初始化这个文件夹下所有视频的路径
    private void initMp4s(String dirPath) {
        // Only direct children are checked, with no descent into subfolders, and nothing sorts
        // them, so the order is whatever listFiles returns.
        File fileAll = new File(dirPath);
        // listFiles returns null when dirPath is not a readable directory; then the list stays
        // empty and the adapter shows no rows.
        File[] files = fileAll.listFiles();// 读取
        if (null != files) {

            for (int i = 0; i < files.length; i++) {
                String path = files[i].getAbsolutePath();
                if (isMp4(path)) {
                    mp4s.add(path);
                }
            }
        }
        mp4sCache = mp4s;
        // Same row math as setData, e.g. 5 files give 2 rows with 1 in the last.
        itemCount = mp4s.size() / 4 + 1;
        this.extraCount = mp4s.size() % 4;
        if (this.extraCount == 0) {
            itemCount -= 1;
            extraCount = 4;
        }
    }

    /**
     * True for names ending, ignoring case, in .jpg, .jpeg or .png, judged by the text after the
     * last dot; a path without a dot is tested as a whole.
     */
    private boolean isPic(String path) {
        String[] pieces = path.toLowerCase().split("\\.");
        String tail = pieces[pieces.length - 1];
        switch (tail) {
            case "jpg":
            case "jpeg":
            case "png":
                return true;
        }
        return false;
    }

    public static boolean isMp4(String path) {
        // Only the last suffix is checked, ignoring case. "CLIP.MP4" and "clip.old.mp4" match,
        // "clip.mp4.txt" does not, and a path with no dot is rejected.
        String[] pieces = path.toLowerCase().split("\\.");

        String tail = "";
        if (pieces.length <= 1){
            LogUtil.LOGI("只有一个元素:"+pieces[0]);
            return false;
        }
        tail = pieces[pieces.length - 1];
        return tail.equalsIgnoreCase("mp4");
    }

    /**
     * Adds read, and with isWrite also write, URI permission flags to the intent and grants the
     * same access on fileUri to every package with an activity matching the intent.
     */
    private void grantPermissions(Context context,Intent fileIntent,Uri fileUri,boolean isWrite){
        int flags = Intent.FLAG_GRANT_READ_URI_PERMISSION;
        if(isWrite){
            flags |= Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
        }
        fileIntent.addFlags(flags);
        // MATCH_DEFAULT_ONLY limits the grant to activities that accept CATEGORY_DEFAULT, the ones
        // an implicit startActivity can reach.
        for (ResolveInfo resolveInfo : context.getPackageManager().queryIntentActivities(fileIntent, PackageManager
                .MATCH_DEFAULT_ONLY)) {
            String packageName = resolveInfo.activityInfo.packageName;
            context.grantUriPermission(packageName, fileUri, flags);
        }


    }
}
