/*
 * Draws a square stick from a background bitmap and a knob bitmap, and turns touches into two
 * values for the listener. onSizeChanged sets the centre, the knob's half size and the travel
 * radius. move clamps each touch point onto that circle, and the runnable posted in the
 * constructor records the top and bottom of the travel as minY and maxY. onTouchEvent moves the
 * knob or, on release, animates it back. Each event reports the position, scaled by getXValue and
 * getYValue onto the ranges set by setXData and setYData.
 */
package com.lanrinor.mkf.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lanrinor.mkf.R;

/**
 * Square two-axis stick drawn from two bitmaps, like JoystickControlViewRight but tied to no
 * screen: it only reports its position to the listener, mapped onto the ranges given by
 * setXData/setYData (top of the travel is the Y maximum).
 */
public class JoystickControlView extends View {

    private Bitmap controlDirectionsBitmap;
    private Bitmap centerCircleBitmap;
    private Paint centerCircle;
    /**
     * joystickRadius is how far the knob centre may travel from the view centre; offset is half
     * the side of the drawn knob.
     */
    private float joystickRadius, offset;

    private float centerX, centerY;
    /**
     * minY and maxY hold the knob's y at the top and bottom of the travel circle, which are
     * centerY minus and plus joystickRadius.
     */
    private float xPosition, yPosition, maxY, minY;

    private boolean isCanReset = true;//是否运行自动返回到中心点

    /**
     * These are the output ranges for x and y, set by setXData and setYData. They stay zero until
     * then, so the listener gets 0 on both axes.
     */
    int minX, maxX;
    int minDY, maxDY;

    private OnMoveChangeListener ocl;
    private ValueAnimator valueAnimatorResetX, valueAnimatorResetY;

    public interface OnMoveChangeListener {
        void onMoveChange(float x, float y);
    }

    public JoystickControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        centerCircle = new Paint();
        centerCircle.setStyle(Paint.Style.FILL);
        centerCircleBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.c05_litter_circle);
        controlDirectionsBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.c05_big_circle);

        // Measure the vertical travel limits once the view is laid out, then restore the position
        post(new Runnable() {
            @Override
            public void run() {
                float xPosition_old = xPosition, yPosition_old = yPosition;
                // move clamps the point on the top edge onto the travel circle, so minY becomes
                // centerY - joystickRadius; the bottom edge likewise gives centerY +
                // joystickRadius.
                move(getWidth() / 2, 0);
                minY = yPosition;
                move(getWidth() / 2, getHeight());
                maxY = yPosition;
                move(xPosition_old, yPosition_old);
            }
        });
    }

    /**
     * UNSPECIFIED gives 200 px; AT_MOST and EXACTLY both use the offered size as it is.
     */
    private int measure(int measureSpec) {
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        if (mode == MeasureSpec.UNSPECIFIED) {
            size = 200;
        }
        return size;
    }

    /**
     * Animates x back to centerX over 200 ms. It only redraws, so the listener hears nothing while
     * the knob returns.
     */
    private void resetLR() {
        valueAnimatorResetX = new ValueAnimator();
        valueAnimatorResetX.setFloatValues(xPosition, centerX);
        valueAnimatorResetX.setDuration(200);
        valueAnimatorResetX.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                xPosition = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        valueAnimatorResetX.start();
    }

    private void resetTB() {
        valueAnimatorResetY = new ValueAnimator();
        valueAnimatorResetY.setFloatValues(yPosition, centerY);
        valueAnimatorResetY.setDuration(200);
        valueAnimatorResetY.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                yPosition = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        valueAnimatorResetY.start();
    }

    /**
     * Example for a 200 px view: centerX 100, radius 70, minY 30, maxY 170. With the range 0 to
     * 255, a centred knob gives round(70 * 255 / 140) = 128, the left end 0 and the right end 255.
     */
    private int getXValue(int _min, int _max) {
        // The view is square, so the vertical limits serve for x too.
        return Math.round(_min + (xPosition - minY) * (_max - _min) / (maxY - minY));
    }

    /**
     * The mapping is inverted, so the top of the travel gives _max. In the same 200 px view, y =
     * 30 gives 255, y = 170 gives 0 and the centre gives 128.
     */
    private int getYValue(int _min, int _max) {
        return Math.round((_max - _min) - (yPosition - minY) * (_max - _min) / (maxY - minY) + _min);
    }

    private void move(float x, float y) {
        xPosition = x;
        yPosition = y;
        double distance = Math.sqrt((xPosition - centerX) * (xPosition - centerX)
                + (yPosition - centerY) * (yPosition - centerY));
        if (distance > joystickRadius) {
            // Pulls the point back onto the travel circle along the same direction.
            xPosition = (float) ((xPosition - centerX) * joystickRadius / distance + centerX);
            yPosition = (float) ((yPosition - centerY) * joystickRadius / distance + centerY);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The background bitmap is stretched over the whole view, whatever its own size.
        Rect src = new Rect(0, 0, controlDirectionsBitmap.getWidth(), controlDirectionsBitmap.getHeight());
        Rect dst = new Rect(0, 0, getWidth(), getHeight());
        canvas.drawBitmap(controlDirectionsBitmap, src, dst, centerCircle);

        Rect src1 = new Rect(0, 0, centerCircleBitmap.getWidth(), centerCircleBitmap.getHeight());
        // The knob is drawn as a 2 * offset square centred on the current position.
        RectF dst1 = new RectF(xPosition - offset, yPosition - offset, xPosition + offset, yPosition + offset);
        canvas.drawBitmap(centerCircleBitmap, src1, dst1, centerCircle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The smaller of the two offered sizes is used for both sides, which keeps the view
        // square.
        int min = Math.min(measure(widthMeasureSpec), measure(heightMeasureSpec));
        setMeasuredDimension(min, min);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int min = Math.min(w, h);
        offset = min / 7f;
        // min / 2 is integer division, so a 201 px view gives 100 * 0.7 = 70.
        joystickRadius = (int) (min / 2 * 0.7);
        centerX = w / 2f;
        centerY = h / 2f;
        // Any size change puts the knob back in the centre.
        xPosition = centerX;
        yPosition = centerY;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A cancelled gesture (a parent took the touch) ends like a lifted finger.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            // Without auto-reset only the horizontal axis returns to centre.
            if (isCanReset) {
                resetLR();
                resetTB();
            } else {
                resetLR();
            }
        } else {
            // A new touch detaches any running reset animation, so the animation stops overwriting
            // the position the finger sets.
            if (valueAnimatorResetX != null) valueAnimatorResetX.removeAllUpdateListeners();
            if (valueAnimatorResetY != null) valueAnimatorResetY.removeAllUpdateListeners();
            move(event.getX(), event.getY());
        }
        if (ocl != null) {
            // On ACTION_UP the values still come from the release point.
            ocl.onMoveChange(getXValue(minX, maxX), getYValue(minDY, maxDY));
        }
        // Every event is consumed, so the view keeps receiving the rest of the gesture.
        return true;
    }

    public static final int POSITION_CENTER = 1;
    public static final int POSITION_BOTTOM = 2;

    /**
     * POSITION_CENTER: the knob springs back to the centre on release. POSITION_BOTTOM: the knob
     * starts at the bottom and only its horizontal axis springs back.
     */
    public void setDefaultPosition(int position) {
        switch (position) {
            case POSITION_BOTTOM:
                isCanReset = false;
                // centerY * 2 is the view's bottom edge. move clamps that point onto the travel
                // circle, which is the circle's bottom point when the knob is horizontally
                // centred.
                post(new Runnable() {
                    @Override
                    public void run() {
                        move(xPosition, centerY * 2);
                    }
                });
                break;
            case POSITION_CENTER:
            default:
                isCanReset = true;
                break;
        }
    }

    /**
     * 设置背景图案
     */
    public void setMainBackground(int drawable) {
        // postInvalidate lets this be called from a thread other than the UI thread.
        controlDirectionsBitmap = BitmapFactory.decodeResource(getResources(), drawable);
        postInvalidate();
    }

    public void setOnMoveChangeListener(OnMoveChangeListener ocl) {
        this.ocl = ocl;
    }

    /**
     * Sets the output range for x: the listener gets minDX at the left end of the travel and maxDX
     * at the right end.
     */
    public void setXData(int minDX, int maxDX) {
        this.minX = minDX;
        this.maxX = maxDX;
    }

    public void setYData(int minDY, int maxDY) {
        this.minDY = minDY;
        this.maxDY = maxDY;
    }
}
