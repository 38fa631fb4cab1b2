// A stand-in for com.github.chrisbanes.photoview.PhotoView (the PhotoView library), which no
// registry here serves. Only what ViewPagerActivity uses: an ImageView that shows the whole
// picture centred in the page (set through the inherited setImageURI).
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PhotoView extends ImageView {

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
    }
}
