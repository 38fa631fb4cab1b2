// A stand-in for the HighLight guide library (zhy.com.highlight), which no registry here serves.
package zhy.com.highlight.position;

import android.graphics.PointF;
import android.graphics.RectF;

/**
 * Puts the tip to the left of the target, top edges aligned.
 */
public class OnLeftPosCallback extends OnBaseCallback {

    public OnLeftPosCallback(float offset) {
        super(offset);
    }

    @Override
    public void place(RectF rect, float gap, int tipWidth, int tipHeight, PointF out) {
        out.set(rect.left - gap - tipWidth, rect.top);
    }
}
