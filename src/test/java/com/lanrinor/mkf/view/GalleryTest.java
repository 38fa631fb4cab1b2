/*
 * Exercises the media browser screens under Robolectric on files the tests write to external
 * storage. It covers the chooser reached from each flight screen's gallery button, the photo grid
 * with its full-screen viewer and delete mode, and the video list with its lengths, playback
 * through a file provider, and delete. It also covers folders whose names contain a dot and adding
 * and removing pages in the viewer's adapter. Screens get their folder as the path extra, waitFor
 * idles the main looper while background loading fills in thumbnails and lengths, and next checks
 * the intent a screen started.
 */
package com.lanrinor.mkf.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.ImageDecoder;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.lanrinor.mkf.R;
import com.lanrinor.mkf.common.Mp4GalleryAdapter;
import com.lanrinor.mkf.common.PicBrowserAdapter;
import com.lanrinor.mkf.common.PicGalleryAdapter;
import com.lanrinor.mkf.utils.APPManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageDecoder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class GalleryTest {
    /**
     * External storage root, read in setUp; every test folder is created under it.
     */
    private String root;

    /**
     * Robolectric's legacy graphics decode an image from a file descriptor (what
     * ImageView.setImageURI does with a file URI) only up to API 30; this takes API 35's call there.
     */
    @Implements(value = ImageDecoder.class, isInAndroidSdk = false)
    public static class FdImageDecoder extends ShadowImageDecoder {
        @Implementation
        protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation, ImageDecoder.Source src) {
            // Reads the descriptor as a stream through a 4096-byte buffer; the length and
            // preferAnimation arguments are not used.
            return ImageDecoder_nCreateInputStream(new FileInputStream(fd), new byte[4096], src);
        }
    }

    @Before
    public void setUp() {
        System.setProperty("mkf.drone.host", "127.0.0.1");
        root = Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    private static Intent next(Activity activity, Class<?> expected) {
        // Idles first, so clicks that start a screen through posted work have done so before the
        // intent is read.
        ShadowLooper.idleMainLooper();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Runs the main looper until the pool threads' results have landed (at most 10 s). */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        // The condition is checked before any wait, so the loop returns at once when it already
        // holds; a timeout fails the test through assertTrue instead of returning.
        for (long end = System.currentTimeMillis() + 10000; !done.call(); Thread.sleep(10)) {
            assertTrue(System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
        }
    }

    private static File folder(String path, String... names) throws IOException {
        File dir = new File(path);
        dir.mkdirs();
        for (String name : names) {
            try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
                // A .jpg name gets a real 40x30 JPEG so it decodes as a thumbnail. Any other name
                // gets its own bytes: a.mp4 holds the 5 bytes of the text a.mp4, which the
                // playback check reads back.
                if (name.endsWith(".jpg")) {
                    Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
                } else {
                    out.write(name.getBytes());
                }
            }
        }
        return dir;
    }

    private static View cell(ListView list, int row, int id) {
        // row counts only rows currently laid out in the list; each row holds up to four cells,
        // rl_1 to rl_4.
        return list.getChildAt(row).findViewById(id);
    }

    /** Taps a flight screen's gallery button (the screen is only created: its network starts in onResume). */
    private static Intent galleryButton(Class<? extends Activity> flight, int galleryId) {
        // The flight screen is destroyed as soon as the chooser intent has been read.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(flight).create();
        controller.get().findViewById(galleryId).performClick();
        Intent intent = next(controller.get(), PicMp4SelectorActivity.class);
        controller.destroy();
        return intent;
    }

    private static void chooser(Intent intent, String pics, String mp4s) {
        // Each button of the chooser must pass its own folder on as path, and back must finish the
        // chooser.
        PicMp4SelectorActivity selector = Robolectric.buildActivity(PicMp4SelectorActivity.class, intent).setup().get();
        selector.findViewById(R.id.btn_pic).performClick();
        assertEquals(pics, next(selector, PicGalleryActivity.class).getStringExtra("path"));
        selector.findViewById(R.id.btn_mp4).performClick();
        assertEquals(mp4s, next(selector, Mp4GalleryActivity.class).getStringExtra("path"));
        selector.findViewById(R.id.btn_back).performClick();
        assertTrue(selector.isFinishing());
    }

    @Test
    public void galleryButtonsOpenTheChooserOnTheModelsFolders() {
        chooser(galleryButton(C06ViewActivity.class, R.id.c06_gallery), root + "/LiteBee/C06/picture", root + "/LiteBee/C06/mp4");
        chooser(galleryButton(MR100Activity.class, R.id.mr100_gallery), root + "/LiteBee/MR100/picture", root + "/LiteBee/MR100/mp4");
        // What C05's button (C05PresenterImpl.btnGallery) sends; the C05 keeps both in one folder.
        chooser(new Intent().putExtra("extra_data", "from_C05"), APPManager.getMediaPath(), APPManager.getMediaPath());
    }

    private PicGalleryActivity photos(String... names) throws Exception {
        File dir = folder(root + "/LiteBee/C06/picture", names);
        Intent intent = new Intent().putExtra("path", dir.getAbsolutePath());
        final PicGalleryActivity gallery = Robolectric.buildActivity(PicGalleryActivity.class, intent).setup().get();
        final ListView list = gallery.findViewById(R.id.lv_gallery);
        // Done only when every listed picture's ImageView, found by its path tag, has a drawable,
        // so all thumbnails have loaded.
        waitFor(() -> {
            for (String path : ((PicGalleryAdapter) list.getAdapter()).pictures) {
                if (((ImageView) list.findViewWithTag(path)).getDrawable() == null) {
                    return false;
                }
            }
            return true;
        });
        return gallery;
    }

    @Test
    @Config(shadows = FdImageDecoder.class)
    public void photosFillTheGridAndOpenFullScreenWhereTheySwipe() throws Exception {
        PicGalleryActivity gallery = photos("a.jpg", "b.jpg", "c.jpg", "d.jpg", "e.jpg", "notes.txt");
        ListView list = gallery.findViewById(R.id.lv_gallery);
        // Five photos at four per row give 2 rows: the first row's fourth cell shows and the
        // second row's second cell stays hidden, and notes.txt is not listed.
        assertEquals(2, list.getChildCount());
        assertEquals(View.VISIBLE, cell(list, 0, R.id.rl_4).getVisibility());
        assertEquals(View.INVISIBLE, cell(list, 1, R.id.rl_2).getVisibility());
        BitmapDrawable thumb = (BitmapDrawable) ((ImageView) cell(list, 0, R.id.iv_item_2)).getDrawable();
        // The thumbnail keeps the 40 px width of the written JPEG.
        assertEquals(40, thumb.getBitmap().getWidth());

        // The second cell opens the viewer at index 1 with all 5 picture paths.
        cell(list, 0, R.id.rl_2).performClick();
        Intent intent = next(gallery, ViewPagerActivity.class);
        assertEquals(1, intent.getIntExtra("index", -1));
        assertEquals(5, intent.getStringArrayListExtra("pics").size());
        ViewPagerActivity viewer = Robolectric.buildActivity(ViewPagerActivity.class, intent).setup().get();
        TextView index = viewer.findViewById(R.id.tv_index);
        // The label is 1-based, so index 1 shows 2/5.
        assertEquals("2/5", index.getText().toString());
        View pager = viewer.findViewById(R.id.view_pager);
        assertNotNull(((ImageView) ((android.view.ViewGroup) pager).getChildAt(1)).getDrawable());
        long t = SystemClock.uptimeMillis();
        float y = pager.getHeight() / 2f;
        // A drag from 90% to 15% of the width in 15% steps over 60 ms is a left swipe to the next
        // photo, so the label becomes 3/5.
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, pager.getWidth() * 0.9f, y, 0));
        for (int i = 1; i <= 5; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, pager.getWidth() * (0.9f - i * 0.15f), y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, pager.getWidth() * 0.15f, y, 0));
        assertEquals("3/5", index.getText().toString());
    }

    @Test
    public void deleteModeDeletesTheSelectedPhotosAndBackLeavesIt() throws Exception {
        PicGalleryActivity gallery = photos("a.jpg", "b.jpg", "c.jpg", "d.jpg", "e.jpg");
        ListView list = gallery.findViewById(R.id.lv_gallery);
        PicGalleryAdapter adapter = (PicGalleryAdapter) list.getAdapter();
        // From [p0, p1, p2, p3, p4], remove(0) takes p0 and remove(1) then takes p2, so first and
        // third are the photos to delete and kept holds the three that should remain, in order.
        ArrayList<String> kept = new ArrayList<>(adapter.pictures);
        String first = kept.remove(0);
        String third = kept.remove(1);
        // The long press enters delete mode, which shows the trash button and a selection mark on
        // every cell, the second row included.
        cell(list, 0, R.id.rl_1).performLongClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.btn_trash).getVisibility());
        assertEquals(View.VISIBLE, cell(list, 1, R.id.iv_item_selected_1).getVisibility());
        // In delete mode these clicks select the first and third photos instead of opening them.
        cell(list, 0, R.id.rl_1).performClick();
        cell(list, 0, R.id.rl_3).performClick();
        gallery.findViewById(R.id.btn_trash).performClick();
        ShadowLooper.idleMainLooper();
        // Both files are gone from disk and the adapter holds the other three in their order;
        // three photos fit in one row, whose marks are hidden again.
        assertFalse(new File(first).exists() || new File(third).exists());
        assertEquals(kept, adapter.pictures);
        assertEquals(1, list.getChildCount());
        assertEquals(View.INVISIBLE, cell(list, 0, R.id.iv_item_selected_1).getVisibility());

        // In delete mode the first back only leaves the mode and clears the static deleteSelected
        // flag; the second back finishes the screen.
        cell(list, 0, R.id.rl_1).performLongClick();
        gallery.onBackPressed();
        assertFalse(PicGalleryActivity.deleteSelected || gallery.isFinishing());
        gallery.onBackPressed();
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void videosShowTheirLengthsPlayThroughTheProviderAndDelete() throws Exception {
        File dir = folder(root + "/LiteBee/MR100/mp4", "a.mp4", "b.mp4");
        // Lengths are given in ms for the files' exact data sources. 125999 ms is 125 whole
        // seconds, shown 02:05. 3725000 ms is 3725 s, which is 62 min 5 s, shown 62:05, so minutes
        // past 59 are not turned into hours.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(dir + "/a.mp4"), MediaMetadataRetriever.METADATA_KEY_DURATION, "125999");
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(dir + "/b.mp4"), MediaMetadataRetriever.METADATA_KEY_DURATION, "3725000");
        Intent intent = new Intent().putExtra("path", dir.getAbsolutePath());
        ActivityController<Mp4GalleryActivity> controller = Robolectric.buildActivity(Mp4GalleryActivity.class, intent).setup();
        Mp4GalleryActivity gallery = controller.get();
        final ListView list = gallery.findViewById(R.id.lv_gallery);
        Mp4GalleryAdapter adapter = (Mp4GalleryAdapter) list.getAdapter();
        // Each length label is tagged with time followed by the file's path; they fill in from
        // background work, so the test waits until both have text.
        final TextView aTime = list.findViewWithTag("time" + dir + "/a.mp4");
        final TextView bTime = list.findViewWithTag("time" + dir + "/b.mp4");
        waitFor(() -> aTime.length() > 0 && bTime.length() > 0);
        assertEquals("02:05", aTime.getText().toString());
        assertEquals("62:05", bTime.getText().toString());

        int[] cells = {R.id.rl_1, R.id.rl_2};
        // The list order is not assumed: b's index in mp4s picks rl_1 or rl_2 within the single
        // row.
        int b = adapter.mp4s.indexOf(dir + "/b.mp4");
        cell(list, 0, cells[b]).performClick();
        Intent view = shadowOf(gallery).getNextStartedActivity();
        // Playback goes out as a VIEW intent for video/mp4 with a content URI from the app's file
        // provider and read permission granted.
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("video/mp4", view.getType());
        assertEquals("com.lanrinor.mkf.common.GenericFileProvider", view.getData().getAuthority());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Reading the URI through the content resolver returns the file's own bytes, the 5 that
        // folder wrote for b.mp4.
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(view.getData())) {
            byte[] bytes = new byte[5];
            assertEquals(5, in.read(bytes));
            assertArrayEquals("b.mp4".getBytes(), bytes);
        }

        // The long press enters delete mode, the click selects b, and trash deletes it.
        cell(list, 0, R.id.rl_1).performLongClick();
        cell(list, 0, cells[b]).performClick();
        gallery.findViewById(R.id.btn_trash).performClick();
        ShadowLooper.idleMainLooper();
        // Only a.mp4 remains in the adapter and on disk, and the row's second cell is hidden.
        assertEquals(Arrays.asList(dir + "/a.mp4"), adapter.mp4s);
        assertArrayEquals(new String[]{"a.mp4"}, dir.list());
        assertEquals(View.INVISIBLE, cell(list, 0, R.id.rl_2).getVisibility());
        controller.pause().stop().destroy();
    }

    @Test
    public void aFolderWithADotInItsNameShowsItsPicturesAndVideos() throws Exception {
        // The dots in LiteBee.v2 and b.2.jpg must not break the extension check: a.jpg and b.2.jpg
        // are listed, while notes.jpg.txt is not.
        File pics = folder(root + "/LiteBee.v2/picture", "a.jpg", "b.2.jpg", "notes.jpg.txt");
        PicGalleryActivity photos = Robolectric.buildActivity(PicGalleryActivity.class,
                new Intent().putExtra("path", pics.getAbsolutePath())).setup().get();
        ListView list = photos.findViewById(R.id.lv_gallery);
        // The list is sorted into a copy, so the adapter's own order plays no part in the check.
        ArrayList<String> shown = new ArrayList<>(((PicGalleryAdapter) list.getAdapter()).pictures);
        Collections.sort(shown);
        assertEquals(Arrays.asList(pics + "/a.jpg", pics + "/b.2.jpg"), shown);
        waitFor(() -> ((ImageView) list.findViewWithTag(pics + "/a.jpg")).getDrawable() != null
                && ((ImageView) list.findViewWithTag(pics + "/b.2.jpg")).getDrawable() != null);

        File videos = folder(root + "/LiteBee.v2/mp4", "a.mp4");
        ActivityController<Mp4GalleryActivity> controller = Robolectric.buildActivity(Mp4GalleryActivity.class,
                new Intent().putExtra("path", videos.getAbsolutePath())).setup();
        ListView videoList = controller.get().findViewById(R.id.lv_gallery);
        // The same folder name with a dot must still list its single video.
        assertEquals(Arrays.asList(videos + "/a.mp4"), ((Mp4GalleryAdapter) videoList.getAdapter()).mp4s);
        controller.pause().stop().destroy();
    }

    @Test
    public void aPhotoTakenOutOfTheBrowserCanBePutBack() {
        ArrayList<String> pics = new ArrayList<>(Arrays.asList(root + "/a.jpg", root + "/b.jpg", root + "/c.jpg"));
        Intent intent = new Intent().putStringArrayListExtra("pics", pics).putExtra("index", 1);
        ViewPagerActivity viewer = Robolectric.buildActivity(ViewPagerActivity.class, intent).setup().get();
        ViewPager pager = viewer.findViewById(R.id.view_pager);
        PicBrowserAdapter adapter = (PicBrowserAdapter) pager.getAdapter();
        // The adapter's views list is edited directly; notifyDataSetChanged then makes the pager
        // detach the removed page.
        View first = adapter.views.remove(0);
        adapter.notifyDataSetChanged();
        assertNull(first.getParent());
        // Putting the same view back and notifying again re-attaches it, giving 3 pager children
        // for 3 pictures.
        adapter.views.add(0, first);
        adapter.notifyDataSetChanged();
        assertEquals(pager, first.getParent());
        assertEquals(3, pager.getChildCount());
    }
}
