// A stand-in for the HighLight guide library (zhy.com.highlight), which no registry here serves.
package zhy.com.highlight.shape;

import android.graphics.Path;
import android.graphics.RectF;

/**
 * The outline of the lit hole cut into the dimmed overlay around a target.
 */
public abstract class BaseLightShape {

    /** Adds the hole for a target at rect to path. */
    public abstract void addTo(Path path, RectF rect);
}
