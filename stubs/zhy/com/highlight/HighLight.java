// A stand-in for the HighLight guide library (zhy.com.highlight), which no registry here serves.
package zhy.com.highlight;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import zhy.com.highlight.interfaces.HighLightInterface;
import zhy.com.highlight.position.OnBaseCallback;
import zhy.com.highlight.shape.BaseLightShape;

/**
 * A first-run guide: an overlay on the activity's decor view that dims the screen, leaves each
 * target view lit and shows its tip layout beside it. With enableNext the targets are shown one
 * at a time in the order they were added, and next() moves on; past the last one the overlay is
 * removed and the remove callback runs.
 */
public class HighLight {

    private static class Entry {
        final int viewId;
        final int tipLayout;
        final OnBaseCallback pos;
        final BaseLightShape shape;

        Entry(int viewId, int tipLayout, OnBaseCallback pos, BaseLightShape shape) {
            this.viewId = viewId;
            this.tipLayout = tipLayout;
            this.pos = pos;
            this.shape = shape;
        }
    }

    private final Activity activity;
    private final List<Entry> entries = new ArrayList<>();
    private boolean autoRemove = true;
    private boolean oneByOne;
    private int current;
    private boolean layoutPosted;
    private Overlay overlay;
    private HighLightInterface.OnLayoutCallback layoutCallback;
    private HighLightInterface.OnRemoveCallback removeCallback;
    private HighLightInterface.OnClickCallback clickCallback;

    public HighLight(Context context) {
        this.activity = (Activity) context;
    }

    /** Whether a tap on the dimmed background removes the overlay. */
    public HighLight autoRemove(boolean autoRemove) {
        this.autoRemove = autoRemove;
        return this;
    }

    /** Shows the targets one at a time; next() moves on. */
    public HighLight enableNext() {
        this.oneByOne = true;
        return this;
    }

    public HighLight setOnLayoutCallback(HighLightInterface.OnLayoutCallback callback) {
        this.layoutCallback = callback;
        return this;
    }

    public HighLight setOnRemoveCallback(HighLightInterface.OnRemoveCallback callback) {
        this.removeCallback = callback;
        return this;
    }

    public HighLight setClickCallback(HighLightInterface.OnClickCallback callback) {
        this.clickCallback = callback;
        return this;
    }

    /**
     * Adds the view with id viewId as a target, with tipLayout placed beside it by pos and lit in
     * the outline of shape.
     */
    public HighLight addHighLight(int viewId, int tipLayout, OnBaseCallback pos, BaseLightShape shape) {
        entries.add(new Entry(viewId, tipLayout, pos, shape));
        return this;
    }

    /**
     * The first call with a layout callback set only waits for layout and then calls onLayouted,
     * once. Otherwise puts the overlay up on the first target; nothing happens while it is already
     * up or when no target was added.
     */
    public void show() {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        if (layoutCallback != null && !layoutPosted) {
            layoutPosted = true;
            // A post from onCreate runs after the first layout pass.
            decor.post(new Runnable() {
                @Override
                public void run() {
                    layoutCallback.onLayouted();
                }
            });
            return;
        }
        if (overlay != null || entries.isEmpty()) {
            return;
        }
        current = 0;
        overlay = new Overlay(activity);
        decor.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        overlay.render(decor);
    }

    /** Moves to the next target; past the last one removes the overlay. */
    public void next() {
        if (overlay == null) {
            return;
        }
        current++;
        if (!oneByOne || current >= entries.size()) {
            remove();
        } else {
            overlay.render((ViewGroup) activity.getWindow().getDecorView());
        }
    }

    public boolean isShowing() {
        return overlay != null;
    }

    private void remove() {
        ((ViewGroup) overlay.getParent()).removeView(overlay);
        overlay = null;
        if (removeCallback != null) {
            removeCallback.onRemove();
        }
    }

    private class Overlay extends FrameLayout {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path hole = new Path();
        private final List<RectF> lit = new ArrayList<>();

        Overlay(Context context) {
            super(context);
            setWillNotDraw(false);
            paint.setColor(Color.argb(176, 0, 0, 0));
        }

        /** Lays out the current target (or all of them without enableNext) over decor. */
        void render(ViewGroup decor) {
            removeAllViews();
            hole.reset();
            lit.clear();
            int[] origin = new int[2];
            int[] at = new int[2];
            decor.getLocationInWindow(origin);
            float density = getResources().getDisplayMetrics().density;
            List<Entry> shown = oneByOne ? entries.subList(current, current + 1) : entries;
            for (Entry entry : shown) {
                View target = activity.findViewById(entry.viewId);
                target.getLocationInWindow(at);
                RectF rect = new RectF(at[0] - origin[0], at[1] - origin[1],
                        at[0] - origin[0] + target.getWidth(), at[1] - origin[1] + target.getHeight());
                lit.add(rect);
                entry.shape.addTo(hole, rect);

                View tip = LayoutInflater.from(getContext()).inflate(entry.tipLayout, this, false);
                tip.measure(MeasureSpec.makeMeasureSpec(decor.getWidth(), MeasureSpec.AT_MOST),
                        MeasureSpec.makeMeasureSpec(decor.getHeight(), MeasureSpec.AT_MOST));
                PointF corner = new PointF();
                entry.pos.place(rect, entry.pos.getOffset() * density, tip.getMeasuredWidth(), tip.getMeasuredHeight(), corner);
                LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                // Kept on screen when the target sits near an edge.
                lp.leftMargin = Math.max(0, Math.min((int) corner.x, decor.getWidth() - tip.getMeasuredWidth()));
                lp.topMargin = Math.max(0, Math.min((int) corner.y, decor.getHeight() - tip.getMeasuredHeight()));
                addView(tip, lp);
            }
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            Path dim = new Path();
            dim.setFillType(Path.FillType.EVEN_ODD);
            dim.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
            dim.addPath(hole);
            canvas.drawPath(dim, paint);
        }

        /** A tap on a lit target goes to the click callback; elsewhere it may remove the overlay. */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                boolean onTarget = false;
                for (RectF rect : lit) {
                    onTarget |= rect.contains(event.getX(), event.getY());
                }
                if (onTarget) {
                    if (clickCallback != null) {
                        clickCallback.onClick();
                    }
                } else if (autoRemove) {
                    remove();
                }
            }
            // The overlay takes every touch, so the screen below cannot be used meanwhile.
            return true;
        }
    }
}
