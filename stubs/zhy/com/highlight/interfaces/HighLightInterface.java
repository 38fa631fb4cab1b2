// A stand-in for the HighLight guide library (zhy.com.highlight), which no registry here serves.
package zhy.com.highlight.interfaces;

/**
 * The callbacks a HighLight overlay reports through.
 */
public interface HighLightInterface {

    /** Called once, after the activity's views have been laid out. */
    interface OnLayoutCallback {
        void onLayouted();
    }

    /** Called after the overlay has been taken off the screen. */
    interface OnRemoveCallback {
        void onRemove();
    }

    /** Called when the lit area of the overlay is tapped. */
    interface OnClickCallback {
        void onClick();
    }
}
