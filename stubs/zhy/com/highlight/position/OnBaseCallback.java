// A stand-in for the HighLight guide library (zhy.com.highlight), which no registry here serves.
package zhy.com.highlight.position;

import android.graphics.PointF;
import android.graphics.RectF;

/**
 * Places a tip beside its target. The offset is the gap between them, in dp.
 */
public abstract class OnBaseCallback {
    private final float offset;

    public OnBaseCallback(float offset) {
        this.offset = offset;
    }

    public float getOffset() {
        return offset;
    }

    /**
     * Sets out to the tip's top-left corner, for a target at rect and a tip of tipWidth x
     * tipHeight px, with gap px between them.
     */
    public abstract void place(RectF rect, float gap, int tipWidth, int tipHeight, PointF out);
}
