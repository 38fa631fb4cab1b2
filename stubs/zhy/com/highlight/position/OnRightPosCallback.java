// A stand-in for the HighLight guide library (zhy.com.highlight), which no registry here serves.
package zhy.com.highlight.position;

import android.graphics.PointF;
import android.graphics.RectF;

/**
 * Puts the tip to the right of the target, top edges aligned.
 */
public class OnRightPosCallback extends OnBaseCallback {

    public OnRightPosCallback(float offset) {
        super(offset);
    }

    @Override
    public void place(RectF rect, float gap, int tipWidth, int tipHeight, PointF out) {
        out.set(rect.right + gap, rect.top);
    }
}
