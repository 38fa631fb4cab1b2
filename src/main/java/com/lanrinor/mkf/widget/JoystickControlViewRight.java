/*
 * A square on-screen joystick view that draws a background image stretched to the view and a knob
 * image that follows the finger. The knob is held inside a circle whose radius is 70% of half the
 * view's side, centred on the view. Touches, animated moves and voice commands all go through
 * move, moveX or moveY, which clamp the knob and redraw. The measured top and bottom of that
 * circle (minY, maxY) then map the knob linearly onto the integer ranges from setXData and
 * setYData for the listener. On release the knob animates back to centre, or only horizontally
 * when auto-reset is off, and each reset also writes the presenter's shared elevator or flaps
 * field.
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
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.lanrinor.mkf.R;
import com.lanrinor.mkf.presenter.C05PresenterImpl;

public class JoystickControlViewRight extends View {

    private Paint mainCircle;
    /**
     * Static, so every instance shares one value: false while a finger or voice command holds a
     * stick, true after release or when the voice reset fires.
     */
    public static boolean rightUp = true;
    private Bitmap controlDirectionsBitmap ;
    private Bitmap centerCircleBitmap;
    private Paint centerCircle;
    /**
     * Set in onSizeChanged from the shorter side; offset is half the drawn knob's side,
     * joystickRadius the furthest the knob centre may sit from the view centre.
     */
    private float mainRadius, joystickRadius, buttonRadius, offset;

    private float centerX, centerY;
    /**
     * Knob centre in view pixels; minY and maxY are the knob's top and bottom reach, measured once
     * and used as the mapping range for both axes.
     */
    private float xPosition, yPosition, maxY, minY;

    private boolean isMoveing;//判断当前的手柄是否在移动当中
    private boolean isCanReset = true;//是否运行自动返回到中心点

    int minX, maxX;
    int minDY, maxDY;

    private OnMoveChangeListener ocl;
    /**
     * Kept in fields so a later touch or moveAnima call can strip a running animation's listeners,
     * which stops it moving the knob while it runs on.
     */
    private ValueAnimator valueAnimatorResetX, valueAnimatorResetY, valueAnimatorMoveX, valueAnimatorMoveY;
    /**
     * Used only for the delayed voice release, so clearing its queue leaves the view's own posted
     * runnables alone.
     */
    private Handler voiceHandler = new Handler(Looper.getMainLooper());

    public interface OnMoveChangeListener {
        void onMoveChange(float x, float y);
    }

    public JoystickControlViewRight(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public JoystickControlViewRight(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public JoystickControlViewRight(Context context) {
        super(context);
        init();
    }

    private void init() {
        mainCircle = new Paint(Paint.ANTI_ALIAS_FLAG);
        mainCircle.setColor(0xffffffff);
        mainCircle.setStyle(Paint.Style.FILL);
        centerCircle = new Paint();
        centerCircle.setColor(0xff2191da);
        centerCircle.setStyle(Paint.Style.FILL);
        centerCircleBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.c05_litter_circle);
        controlDirectionsBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.c05_big_circle);

        // Measure the vertical travel limits once the view is laid out, then restore the position
        post(new Runnable() {
            @Override
            public void run() {
                // move overwrites the position and sets isMoveing, so the old position is put back
                // afterwards. Example: side 300 gives centre 150 and joystickRadius 105, so minY
                // is 45 and maxY 255.
                float xPosition_old = xPosition, yPosition_old = yPosition;
                move(getWidth() / 2, 0);
                minY = yPosition;
                move(getWidth() / 2, getHeight());
                maxY = yPosition;
                System.err.println("maxY=" + maxY + ",minY=" + minY);
                move(xPosition_old, yPosition_old);
            }
        });
    }

    /**
     * Any mode but UNSPECIFIED, AT_MOST included, takes the spec size as is; UNSPECIFIED falls
     * back to 200 pixels.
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
     * Animates only the horizontal position to centreX over 200 ms; the presenter's elevator value
     * is set to centre at once, not when the animation ends.
     */
    private void resetLR() {
        valueAnimatorResetX = new ValueAnimator();
        valueAnimatorResetX.setFloatValues(xPosition, centerX);
        valueAnimatorResetX.setDuration(200);
        valueAnimatorResetX.start();
        C05PresenterImpl.elevator=C05PresenterImpl.centerValue;

        // Each frame writes xPosition directly, without the circle clamp of move, and redraws.
        valueAnimatorResetX.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                xPosition = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
    }

    /**
     * Vertical counterpart of resetLR: animates yPosition to centreY and sets the presenter's
     * flaps value to centre.
     */
    private void resetTB() {
        valueAnimatorResetY = new ValueAnimator();
        valueAnimatorResetY.setFloatValues(yPosition, centerY);
        valueAnimatorResetY.setDuration(200);
        valueAnimatorResetY.start();
        C05PresenterImpl.flaps=C05PresenterImpl.centerValue;

        valueAnimatorResetY.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                yPosition = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
    }

    /**
     * 返回手柄半径
     *
     * @return 手柄半径
     */
    public float getButtonRadius() {
        return buttonRadius;
    }

    /**
     * 返回控件中心点X坐标值
     *
     * @return
     */
    public float getCenterX() {
        return centerX;
    }

    /**
     * 返回控件中心点Y坐标值
     *
     * @return
     */
    public float getCenterY() {
        return centerY;
    }

    public float getMax() {
        return maxY;
    }

    public float getMin() {
        return minY;
    }

    /**
     * 返回手柄X坐标值
     *
     * @return
     */
    public float getPositionX() {
        return xPosition;
    }

    /**
     * 返回手柄Y坐标值
     *
     * @return
     */
    public float getPositionY() {
        return yPosition;
    }

    /**
     * Maps x linearly from [minY, maxY] to [_min, _max], reusing the vertical limits, which match
     * the horizontal ones while the view is square. Example: minY 45, maxY 255, xPosition 150,
     * range 0 to 100 gives round(105 * 100 / 210) = 50.
     */
    public int getXValue(int _min, int _max) {
        return Math.round(_min + (xPosition - minY) * (_max - _min) / (maxY - minY));
    }

    /**
     * Same mapping inverted, so the circle's top gives _max and its bottom _min: with the numbers
     * above, yPosition 45 gives 100 and 255 gives 0.
     */
    public int getYValue(int _min, int _max) {
        return Math.round((_max - _min) - (yPosition - minY) * (_max - _min) / (maxY - minY) + _min);
    }


    public boolean isCanReset() {
        return isCanReset;
    }

    public boolean isCanTouch() {
        return isCanTouch;
    }

    public boolean isMoveing() {
        return isMoveing;
    }

    private boolean isCanTouch = true;

    /**
     * 以动画的形式移动到某一个位置，
     */
    public void moveAnima(float endPositionX, float endPositionY) {

        // Stops a previous move animation that is still running from dragging the knob while the
        // new one runs.
        if (valueAnimatorMoveX != null) valueAnimatorMoveX.removeAllUpdateListeners();
        if (valueAnimatorMoveY != null) valueAnimatorMoveY.removeAllUpdateListeners();

        // X and Y run as two separate 100 ms animators through moveX and moveY, so each frame
        // clamps only the axis it changes.
        valueAnimatorMoveX = new ValueAnimator();
        valueAnimatorMoveX.setFloatValues(xPosition, endPositionX);
        valueAnimatorMoveX.setDuration(100);
        valueAnimatorMoveX.start();

        valueAnimatorMoveX.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float pos = (float) animation.getAnimatedValue();
                moveX(pos);
            }
        });

        valueAnimatorMoveY = new ValueAnimator();
        valueAnimatorMoveY.setFloatValues(yPosition, endPositionY);
        valueAnimatorMoveY.setDuration(100);
        valueAnimatorMoveY.start();

        valueAnimatorMoveY.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float pos = (float) animation.getAnimatedValue();
                moveY(pos);
            }
        });
    }

    /**
     * Outside the circle only the x offset is scaled by joystickRadius over the distance; y stays.
     * Unlike move, isMoveing and its timer are untouched.
     */
    public void moveX(float x) {
        xPosition = x;
        if (Math.sqrt((xPosition - centerX) * (xPosition - centerX)
                + (yPosition - centerY) * (yPosition - centerY)) > joystickRadius) {
            xPosition = (float) ((xPosition - centerX) * joystickRadius / Math.sqrt((xPosition - centerX)
                    * (xPosition - centerX) + (yPosition - centerY) * (yPosition - centerY)) + centerX);
        }
        invalidate();
    }

    /**
     * Mirror of moveX: only the y offset is scaled back toward the circle.
     */
    public void moveY(float y) {
        yPosition = y;
        if (Math.sqrt((xPosition - centerX) * (xPosition - centerX)
                + (yPosition - centerY) * (yPosition - centerY)) > joystickRadius) {
            yPosition = (float) ((yPosition - centerY) * joystickRadius / Math.sqrt((xPosition - centerX)
                    * (xPosition - centerX) + (yPosition - centerY) * (yPosition - centerY)) + centerY);
        }
        invalidate();
    }

    /**
     * Clamps by scaling both offsets by joystickRadius / distance and restarts a 200 ms timer, so
     * isMoveing stays true until 200 ms pass without another move. Example: centre (150, 150),
     * radius 105, touch (150, 0) has distance 150, so the knob lands at (150, 45).
     */
    public void move(float x, float y) {
        isMoveing = true;
        xPosition = x;
        yPosition = y;
        double distance = Math.sqrt((xPosition - centerX) * (xPosition - centerX)
                + (yPosition - centerY) * (yPosition - centerY));
        if (distance > joystickRadius) {
            xPosition = (float) ((xPosition - centerX) * joystickRadius / distance + centerX);
            yPosition = (float) ((yPosition - centerY) * joystickRadius / distance + centerY);
        }
        invalidate();
        removeCallbacks(action);
        postDelayed(action, 200L);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // The background is stretched to the full view whatever its own aspect.
        Rect src = new Rect(0, 0, controlDirectionsBitmap.getWidth(), controlDirectionsBitmap.getHeight());
        Rect dst = new Rect(0, 0, getWidth(), getHeight());
        canvas.drawBitmap(controlDirectionsBitmap,src,dst,centerCircle);

        // The knob image fills a square of side 2 * offset centred on the knob, about 86 pixels in
        // a 300-pixel view.
        Rect src1 = new Rect(0, 0, centerCircleBitmap.getWidth(), centerCircleBitmap.getHeight());
        RectF dst1 = new RectF(
                xPosition - offset,
                yPosition - offset,
                xPosition + offset,
                yPosition + offset
        );
        canvas.drawBitmap(centerCircleBitmap,src1,dst1,centerCircle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wMeasure = measure(widthMeasureSpec);
        int hMeasure = measure(heightMeasureSpec);

        // Both sides take the smaller measured size, so the view asks for a square.
        int min = Math.min(wMeasure, hMeasure);
        setMeasuredDimension(min, min);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int min = Math.min(w, h);
        int width = getWidth();
        int height = getHeight();
        // min / 2 is integer division before the factors apply: min 301 gives half 150,
        // buttonRadius 37 and joystickRadius 105.
        offset = min / 7f;
        buttonRadius = (int) (min / 2 * 0.25);
        joystickRadius = (int) (min / 2 * 0.7);
        xPosition = width / 2f;
        // The knob starts at the centre; y uses the width, which equals the height when the square
        // size is granted.
        yPosition = width / 2f;
        centerX = width / 2f;
        centerY = height / 2f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isCanTouch) return false;
        // A cancelled gesture (a parent took the touch) ends like a lifted finger.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            // With auto-reset off only the horizontal axis returns, so the knob keeps the height
            // where it was let go.
            rightUp=true;
            if (isCanReset) reset();
            else resetLR();

        } else {
            rightUp=false;
            // Down and move events first stop a running release animation from fighting the
            // finger; both reset animators exist only once reset has run.
            if (valueAnimatorResetX != null && valueAnimatorResetY != null) {
                valueAnimatorResetX.removeAllUpdateListeners();
                valueAnimatorResetY.removeAllUpdateListeners();
            }
            move(event.getX(), event.getY());
        }
        // The listener hears the mapped values on every handled event, release included.
        if (ocl != null) {
            ocl.onMoveChange(getXValue(minX, maxX), getYValue(minDY, maxDY));
        }
        return true;
    }

    /**
     * move removes and reposts this each call, so it fires 200 ms after the last move.
     */
    private Runnable action = new Runnable() {
        @Override
        public void run() {
            isMoveing = false;
        }
    };

    /**
     * 回到中心位置
     */
    public void reset() {
        resetLR();
        resetTB();
    }

    /**
     * 设置是否需要回到中心
     *
     * @param canReset 默认 true
     */
    public void setCanReset(boolean canReset) {
        this.isCanReset = canReset;
    }

    /**
     * 是否可以进行触摸操作
     *
     * @param canTouch 默认 true
     */
    public void setCanTouch(boolean canTouch) {
        this.isCanTouch = canTouch;
        // Whatever value is passed, the knob animates back to centre on both axes.
        reset();
    }

    public static final int POSITION_CENTER = 1;
    public static final int POSITION_BOTTOM = 2;

    /**
     * Bottom mode turns auto-reset off and, once posted, drives the knob down; move clamps 2 *
     * centreY to the circle's bottom, maxY. Any other value just turns auto-reset on.
     */
    public void setDefaultPosition(int position) {
        switch (position) {
            case POSITION_BOTTOM:
                setCanReset(false);
                post(new Runnable() {
                    @Override
                    public void run() {
                        move(getPositionX(), getCenterY() * 2);
                    }
                });
                break;
            case POSITION_CENTER:
            default:
                setCanReset(true);
                break;
        }
    }

    /**
     * 设置背景图案
     *
     * @param drawable 资源文件地址
     */
    public void setMainBackground(int drawable) {
        // postInvalidate lets this be called off the UI thread.
        controlDirectionsBitmap = BitmapFactory.decodeResource(getResources(),drawable);
        postInvalidate();
    }

    /**
     * 设置手柄移动时的监听回调
     *
     * @param ocl 回调函数
     */
    public void setOnMoveChangeListener(OnMoveChangeListener ocl) {
        this.ocl = ocl;
    }
    public void setXData(int minDX ,int maxDX){
        this.minX = minDX;
        this.maxX = maxDX;
    }
    public void setYData(int minDY ,int maxDY){
        this.minDY = minDY;
        this.maxDY = maxDY;
    }

    public void voiceControlCodeValue(int xValue, int yValue){

        // Inverse of getXValue and getYValue, with y flipped so maxDY lands at the top, then
        // truncated to int. Example: ranges 0 to 100, minY 45, maxY 255: xValue 50 gives 150 and
        // yValue 100 gives 45.
        int xPoint = (int) (minY + ((xValue - minX) * (maxY - minY) / (maxX - minX)));
        int yPoint = (int)(minY + (((maxDY - minDY + minDY) - yValue) * (maxY - minY)/(maxDY - minDY)));
        Log.w("VR : ","xvalue"+xValue+"yvalue"+ yValue);
        Log.w("VR : ","minDX"+minX+"maxDX"+ maxX);
        Log.w("VR : ","minDY"+minDY+"maxDY"+ maxDY);
        Log.w("VR : ","minY"+minY+"maxY"+ maxY);
        Log.w("VR  xPoint: ",xPoint+"");
        Log.w("VR  yPoint: ",yPoint+"");
        move(xPoint, yPoint);
        // The listener gets the raw command values, not values read back from the clamped
        // position.
        rightUp = false;
        if (ocl != null)
            ocl.onMoveChange(xValue, yValue);

        // Two seconds later it reports (0,0) and returns to centre, as a released stick. A newer
        // command cancels the reset that an earlier one posted on this stick.
        voiceHandler.removeCallbacksAndMessages(null);
        voiceHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                rightUp = true;
                if (ocl != null)
                    ocl.onMoveChange(0, 0);
                if (isCanReset) reset();
                else resetLR();
            }
        }, 2000);
    }

}
