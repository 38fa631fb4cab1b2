// A stand-in for the HighLight guide library (zhy.com.highlight), which no registry here serves.
package zhy.com.highlight.shape;

import android.graphics.Path;
import android.graphics.RectF;

/**
 * Lights the target's bounds as a rectangle.
 */
public class RectLightShape extends BaseLightShape {

    @Override
    public void addTo(Path path, RectF rect) {
        path.addRect(rect, Path.Direction.CW);
    }
}
