/*
 * Holds a RecyclerView and a dot indicator in one FrameLayout. Each scroll runs updateCenter,
 * which rescales the visible children and calls setCenter when a different child is nearest the
 * middle. setCenter is the one place that stores centerIndex, redraws the dots and posts the
 * event. Auto-play is a Runnable posted on this view that scrolls one item past centerIndex and
 * reposts itself. setAutoPlaying, setAdapter and onDetachedFromWindow start or remove that
 * Runnable.
 */
package com.lanrinor.mkf.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.lanrinor.mkf.utils.EventMessage;

import org.greenrobot.eventbus.EventBus;

/**
 * A horizontal banner: a RecyclerView whose items snap to the centre, with the centred item drawn
 * full size and its neighbours smaller. Each change of the centred item, and the first item when
 * an adapter is set, is posted on EventBus as "Center_Scale" with "center_index".
 */
public class BannerLayout extends FrameLayout {

    /**
     * WebBannerAdapter calls this with the tapped item's index.
     */
    public interface OnBannerItemClickListener {
        void onItemClick(int position);
    }

    private static final long AUTO_PLAY_MS = 3000;

    private final RecyclerView recyclerView;
    private final TextView indicator;
    /**
     * Starts true, so setAdapter begins auto-play unless setAutoPlaying(false) ran first.
     */
    private boolean autoPlaying = true;
    /**
     * Stays -1 until setAdapter sets it to 0.
     */
    private int centerIndex = -1;

    private final Runnable autoPlay = new Runnable() {
        @Override
        public void run() {
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (autoPlaying && adapter != null && adapter.getItemCount() > 0) {
                // Wraps past the last item: with 4 items and centerIndex 3 it scrolls to 0.
                // centerIndex itself changes only when onScrolled finds the new nearest child.
                recyclerView.smoothScrollToPosition((centerIndex + 1) % adapter.getItemCount());
                // Reposts only while playing with items. Once it finds none it stops, and only
                // setAutoPlaying or setAdapter posts it again.
                postDelayed(this, AUTO_PLAY_MS);
            }
        }
    };

    public BannerLayout(Context context) {
        this(context, null);
    }

    public BannerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        // Without clipping, the side padding set in onMeasure shows the neighbours rather than
        // blank space.
        recyclerView.setClipToPadding(false);
        // Snapping ends each fling with an item centred.
        new LinearSnapHelper().attachToRecyclerView(recyclerView);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                updateCenter();
            }
        });
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicator = new TextView(context);
        addView(indicator, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
    }

    public void setAutoPlaying(boolean autoPlaying) {
        this.autoPlaying = autoPlaying;
        // Removing first leaves a single pending post, so repeated calls don't stack up and speed
        // up the banner.
        removeCallbacks(autoPlay);
        if (autoPlaying) {
            postDelayed(autoPlay, AUTO_PLAY_MS);
        }
    }

    public void setShowIndicator(boolean showIndicator) {
        indicator.setVisibility(showIndicator ? View.VISIBLE : View.GONE);
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        recyclerView.setAdapter(adapter);
        // Announces item 0 at once, before any scroll, and sizes the dots to the new count.
        setCenter(0);
        // Restarts the timer, so the first step comes a full interval after the new items.
        setAutoPlaying(autoPlaying);
    }

    /** Items are half the banner wide; the padding lets the first and last reach the centre. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // A banner 1080 px wide gets 270 px on each side, leaving 540 px in the middle where the
        // first or last item can sit centred.
        recyclerView.setPadding(width / 4, 0, width / 4, 0);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /** Scales each item by its distance from the centre and reports a new centred item. */
    private void updateCenter() {
        float middle = recyclerView.getWidth() / 2f;
        float nearest = Float.MAX_VALUE;
        // Starting from the current index means no children, or no nearer child, leaves the index
        // unchanged.
        int index = centerIndex;
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            float distance = Math.abs((child.getLeft() + child.getRight()) / 2f - middle);
            // Scale falls from 1 at the middle to 0.7 at one item width away and stays there. A
            // 540 px child whose centre is 270 px off gets 1 - 0.3 * 0.5 = 0.85. max(1, width)
            // avoids dividing by zero before layout.
            float scale = 1f - 0.3f * Math.min(1f, distance / Math.max(1, child.getWidth()));
            child.setScaleX(scale);
            child.setScaleY(scale);
            if (distance < nearest) {
                nearest = distance;
                index = recyclerView.getChildAdapterPosition(child);
            }
        }
        // Skipping NO_POSITION and an unchanged index gives one event per change of centre.
        if (index != centerIndex && index != RecyclerView.NO_POSITION) {
            setCenter(index);
        }
    }

    private void setCenter(int index) {
        centerIndex = index;
        StringBuilder dots = new StringBuilder();
        for (int i = 0; i < recyclerView.getAdapter().getItemCount(); i++) {
            // 3 items with index 1 give ○●○.
            dots.append(i == index ? "\u25CF" : "\u25CB");
        }
        indicator.setText(dots);
        EventMessage message = new EventMessage("Center_Scale");
        message.put("center_index", index);
        EventBus.getDefault().post(message);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops a pending auto step; reattaching does not restart it until setAutoPlaying or
        // setAdapter runs.
        removeCallbacks(autoPlay);
        super.onDetachedFromWindow();
    }
}
