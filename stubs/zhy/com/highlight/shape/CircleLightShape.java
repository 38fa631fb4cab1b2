// A stand-in for the HighLight guide library (zhy.com.highlight), which no registry here serves.
package zhy.com.highlight.shape;

import android.graphics.Path;
import android.graphics.RectF;

/**
 * Lights a circle around the target, touching the corners of its bounds.
 */
public class CircleLightShape extends BaseLightShape {

    @Override
    public void addTo(Path path, RectF rect) {
        float radius = (float) Math.hypot(rect.width(), rect.height()) / 2;
        path.addCircle(rect.centerX(), rect.centerY(), radius, Path.Direction.CW);
    }
}
