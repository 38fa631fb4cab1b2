/*
 * Wraps a RecyclerView in a vertical layout under a hidden spinner, with a centred "No data" text
 * stacked over the list. Refresh and load-more share one cycle: startRefresh, a 60 dp pull from
 * the top, or scrolling down at the bottom calls the listener, and the caller ends either with
 * stopRefresh, which hides the spinner, records whether more items exist and re-checks the empty
 * text. Row taps are found by hit-testing the touch point rather than through the rows' own views.
 */
package com.lanrinor.mkf.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A vertical list with pull-to-refresh: dragging down while the list is at its top shows a
 * spinner and calls onRefresh until stopRefresh. Reaching the bottom may call onLoadMore, and an
 * empty list may show a "no data" text.
 */
public class PullRecyclerView extends LinearLayout {

    public interface RecyclerViewListener {
        void onRefresh();

        void onLoadMore();
    }

    public interface RecyclerViewScrollChange {
        void onRecyclerViewScrollChange(View view, int scrollX, int scrollY);
    }

    /**
     * The pull-to-refresh indicator, shown only from startRefresh to stopRefresh.
     */
    private final ProgressBar header;
    private final RecyclerView recyclerView;
    private final TextView noData;
    private boolean refreshEnabled = true;
    private boolean loadMoreEnabled = true;
    private boolean autoLoadMore;
    /**
     * Set by stopRefresh; once false, scrolling to the end calls onLoadMore no more until a later
     * stopRefresh passes true.
     */
    private boolean hasMore = true;
    private boolean showNoData;
    private boolean refreshing;
    /**
     * Keeps onLoadMore from being called again while the caller's load is still running.
     */
    private boolean loadingMore;
    /**
     * Y of the last ACTION_DOWN in this view's coordinates, the origin for the pull distance.
     */
    private float downY;
    private RecyclerViewListener recyclerViewListener;
    private RecyclerViewScrollChange scrollChangeListener;

    public PullRecyclerView(Context context) {
        this(context, null);
    }

    public PullRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        header = new ProgressBar(context);
        header.setVisibility(GONE);
        LayoutParams headerParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        headerParams.gravity = Gravity.CENTER_HORIZONTAL;
        addView(header, headerParams);
        FrameLayout body = new FrameLayout(context);
        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        body.addView(recyclerView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        noData = new TextView(context);
        noData.setText("No data");
        noData.setVisibility(GONE);
        body.addView(noData, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Height 0 with weight 1 lets the list take all the height left under the spinner.
        addView(body, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                if (scrollChangeListener != null) {
                    scrollChangeListener.onRecyclerViewScrollChange(rv, rv.computeHorizontalScrollOffset(), rv.computeVerticalScrollOffset());
                }
                // dy > 0 means scrolling toward the end, and canScrollVertically(1) false means
                // the list cannot move further down; load-more also waits while a refresh runs.
                if (dy > 0 && loadMoreEnabled && autoLoadMore && hasMore && !loadingMore && !refreshing
                        && !rv.canScrollVertically(1) && recyclerViewListener != null) {
                    // Set before the call so scroll events raised during onLoadMore do not start a
                    // second load; only stopRefresh clears it.
                    loadingMore = true;
                    recyclerViewListener.onLoadMore();
                }
            }
        });
    }

    public void setRefresh(boolean refresh) {
        this.refreshEnabled = refresh;
    }

    public void setLoadMore(boolean loadMore) {
        this.loadMoreEnabled = loadMore;
    }

    /** Loads more by itself when the list is scrolled to its end. */
    public void setAutoLoadMore(boolean autoLoadMore) {
        this.autoLoadMore = autoLoadMore;
    }

    /** Shows a "no data" text while the adapter is empty. */
    public void setNoDateShow() {
        showNoData = true;
        updateNoData();
    }

    public void setRecyclerViewListener(RecyclerViewListener recyclerViewListener) {
        this.recyclerViewListener = recyclerViewListener;
    }

    public void setScrollChangeListener(RecyclerViewScrollChange scrollChangeListener) {
        this.scrollChangeListener = scrollChangeListener;
    }

    /** Reports taps and long presses on rows by their adapter position. */
    public void setOnItemClickListener(final OnItemClickListener onItemClickListener) {
        final GestureDetector detector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                int position = positionAt(e);
                if (position != RecyclerView.NO_POSITION) {
                    onItemClickListener.OnClick(position);
                }
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                int position = positionAt(e);
                if (position != RecyclerView.NO_POSITION) {
                    onItemClickListener.OnLongClick(position);
                }
            }
        });
        recyclerView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                detector.onTouchEvent(e);
                // Returning false never takes the touch stream, so the list still scrolls and rows
                // still see their own clicks; the detector only watches.
                return false;
            }
        });
    }

    private int positionAt(MotionEvent e) {
        View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
        // NO_POSITION when no row lies under the point or the row's adapter position is not known
        // yet, for instance during a pending layout.
        return child == null ? RecyclerView.NO_POSITION : recyclerView.getChildAdapterPosition(child);
    }

    public void setItemAnimator(RecyclerView.ItemAnimator animator) {
        recyclerView.setItemAnimator(animator);
    }

    public void addItemDecoration(RecyclerView.ItemDecoration decoration) {
        recyclerView.addItemDecoration(decoration);
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        recyclerView.setAdapter(adapter);
        // Only onChanged is handled, so the empty text follows notifyDataSetChanged but not
        // item-range notifications, which are caught up at the next stopRefresh.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                updateNoData();
            }
        });
        // Checks at once, for an adapter that already holds items or none.
        updateNoData();
    }

    /** Shows the spinner and calls onRefresh, unless a refresh is already running. */
    public void startRefresh() {
        // A second pull or call during a running refresh does not call onRefresh twice.
        if (refreshing) {
            return;
        }
        refreshing = true;
        header.setVisibility(VISIBLE);
        if (recyclerViewListener != null) {
            recyclerViewListener.onRefresh();
        }
    }

    /**
     * Ends a refresh or a load. hasMore says whether more may be loaded at the end of the list.
     */
    public void stopRefresh(boolean hasMore) {
        // Ends either kind of cycle, since a refresh and a load both wait on this same call.
        this.hasMore = hasMore;
        refreshing = false;
        loadingMore = false;
        header.setVisibility(GONE);
        updateNoData();
    }

    private void updateNoData() {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        // Shown only after setNoDateShow, and only with no adapter or zero items; an adapter with
        // 3 items hides it.
        noData.setVisibility(showNoData && (adapter == null || adapter.getItemCount() == 0) ? VISIBLE : GONE);
    }

    /**
     * A downward drag of 60 dp that starts with the list at its top starts a refresh. Watched
     * here, since the list keeps its drags from onInterceptTouchEvent.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Every gesture resets the origin, so the distance counts from where this finger went
            // down.
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && refreshEnabled && !refreshing
                && !recyclerView.canScrollVertically(-1)
                && ev.getY() - downY > 60 * getResources().getDisplayMetrics().density) {
            // Reached once a MOVE lies more than 60 dp below the down point while the first row is
            // at the top: at density 3 that is 180 px. It fires during the drag, not on release,
            // and refreshing then blocks repeats for the rest of the drag.
            startRefresh();
        }
        // Always passed on, so the list still receives the drag that started the refresh.
        return super.dispatchTouchEvent(ev);
    }
}
