/*
 * A vertical joystick: a knob image slides along a rounded slot, and touches move it within a
 * circle of radius joystickRadius around the view centre. When the finger lifts, it animates back
 * to the centre. onTouchEvent feeds finger positions to move, which clamps and redraws. getXValue
 * and getYValue map the resulting position onto caller-set integer ranges, using top and bottom
 * limits minY and maxY that a runnable posted from init measures. Listeners get the mapped values
 * on every touch event and again on release. isCanReset decides whether release recentres both
 * axes or only x, and setDefaultPosition(POSITION_BOTTOM) parks the knob at the bottom instead.
 */
package com.lanrinor.mkf.widget;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.lanrinor.mkf.R;
import com.lanrinor.mkf.common.LogUtil;

@SuppressLint("DrawAllocation")
public class JoystickUpDownView extends View {
    /**
     * Field initializers run after the View constructor, so getResources works here; the sizes
     * below turn dp into pixels with this density.
     */
    private DisplayMetrics dm = getResources().getDisplayMetrics();
    private Paint mainCircle;//边框画笔
    private Paint mainBgCircle;//操纵杆背景
    private Paint centerCircle;//中心
    private Paint centerBgCircle;//中心的实心小圆
    private Path upPath, downPath;//方向箭头
    private Paint pathPaint;//方向
    private float directionPaintSize = 2 * dm.density;//方向画笔的宽度
    /**
     * Half of 70% of the smaller side, set in onSizeChanged and only exposed through
     * getButtonRadius.
     */
    private float buttonRadius;//操作杆的半径
    /**
     * Computed from integer width and height, so an odd difference drops its half pixel: a 100 by
     * 301 view gives 100.
     */
    private float joystickRadius;//摇杆的移动半径
    private float centerX, centerY;//摇杆的中心坐标
    private float xPosition, yPosition;//摇杆的坐标
    /**
     * Top and bottom knob centres, recorded by the runnable posted in init; both stay 0 until it
     * runs.
     */
    private float minY, maxY;
    private OnUpDownMoveChangeListener ocl;
    private boolean isCanTouch = true;
    private boolean isCanReset = true;
    private ValueAnimator valueAnimatorResetX;
    private ValueAnimator valueAnimatorResetY;
    private ValueAnimator valueAnimatorMoveX;
    private ValueAnimator valueAnimatorMoveY;
    private Bitmap centerCircleBitmap;
    private Bitmap controlDirectionsBitmap;
    /**
     * Static, so every instance shares the half-width written by the latest onSizeChanged; onDraw
     * uses it as the half-size of the knob image.
     */
    public static float offset;
    /**
     * Output ranges for the values sent to the listeners from onTouchEvent; until setXData and
     * setYData are called they are 0, so those values come out as 0.
     */
    int xMin, xMax;
    int yMin, yMax;
    public final static int POSITION_CENTER = 1;
    public final static int POSITION_BOTTOM = 2;

    private GestureUpListener gestureUpListener;

    /**
     * Clears the moving flag; move reposts it with a 200 ms delay each time, so isMoveing stays
     * true until 200 ms after the last move.
     */
    private Runnable action = new Runnable() {
        @Override
        public void run() {
            isMoveing = false;
        }
    };

    /**
     * 正在移动
     */
    private boolean isMoveing;
    /**
     * Only the two shorter constructors store the context; the three-argument one leaves it null.
     */
    private Context context;

    public JoystickUpDownView(Context context,
                              AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public JoystickUpDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public JoystickUpDownView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    private RectF outRect, inRect;
    /**
     * Corner radii for the slot, in pixels scaled by density; onDraw uses round_x and passes a
     * fixed 16 for the vertical radius.
     */
    private float round_x = 5 * dm.density, round_y = 10 * dm.density;

    private void init() {
        mainCircle = new Paint(Paint.ANTI_ALIAS_FLAG);
        mainCircle.setColor(Color.WHITE);
        mainCircle.setStyle(Paint.Style.STROKE);
        mainCircle.setStrokeWidth(directionPaintSize);

        mainBgCircle = new Paint(Paint.ANTI_ALIAS_FLAG);
        mainBgCircle.setColor(Color.WHITE);
        mainBgCircle.setStyle(Paint.Style.FILL);
        mainBgCircle.setAlpha(Constants.BG_ALPHA);
        mainBgCircle.setAntiAlias(true);

        centerCircle = new Paint();
        centerCircle.setColor(Color.WHITE);
        centerCircle.setStyle(Paint.Style.FILL);
        centerCircle.setAntiAlias(true);
        centerCircle.setFilterBitmap(true);

        centerBgCircle = new Paint(Paint.ANTI_ALIAS_FLAG);
        centerBgCircle.setColor(getResources().getColor(R.color.bg_hold_layout));
        centerBgCircle.setStyle(Paint.Style.FILL);

        upPath = new Path();
        downPath = new Path();

        pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        pathPaint.setColor(Color.WHITE);
        pathPaint.setStyle(Paint.Style.FILL);
        pathPaint.setAntiAlias(true);
        // Both images are decoded once per view; setMainBackground can later replace the second.
        centerCircleBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_control_up_down_directions);
        controlDirectionsBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_control_up_down_four_directions);
        // Finds the travel limits by moving the knob to the top and bottom edges and letting move
        // clamp it, then returns it to where it was. Example: 100 by 300 gives centre (50,150),
        // radius 100, minY 50 and maxY 250. The values depend on centerY and joystickRadius having
        // been set by onSizeChanged.
        post(new Runnable() {
            @Override
            public void run() {
                float x = xPosition, y = yPosition;
                move(getWidth() / 2, 0);
                minY = yPosition;
                move(getWidth() / 2, getHeight());
                maxY = yPosition;
                System.err.println("maxY=" + maxY + ",minY=" + minY);
                // Restoring also goes through move, so the saved position is clamped again and
                // isMoveing is set for another 200 ms.
                move(x, y);
            }
        });

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //计算VIEW的大小
        final float scale = dm.density;
        // Height is always 190 dp whatever the parent asks, for example 380 px at density 2; only
        // the width follows the spec.
        int h = (int) (scale * 190);
        setMeasuredDimension(measure(widthMeasureSpec), h);
    }

    /**
     * 计算VIEW的大小，（有点麻烦的）
     *
     * @param measureSpec
     * @return
     */
    private int measure(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);// 测量类型
        int specSize = MeasureSpec.getSize(measureSpec);//测量的大小
        switch (specMode) {
            // An unconstrained parent gets a raw 200 px, not scaled by density.
            case MeasureSpec.UNSPECIFIED://默认的算法，一般使用一个默认值来确定view的大小
                result = 200;
                break;
            case MeasureSpec.EXACTLY:
            case MeasureSpec.AT_MOST:
                result = specSize;
                break;

        }
        return result;
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int smallWidth = Math.min(w, h);
        int wt = getWidth();
        int hg = getHeight();
        // The knob image is drawn as a square one view-width wide, so its half-size is half the
        // width.
        offset = wt / 2f;
        buttonRadius = (int) ((smallWidth / 2) * 0.7);//摇杆的半径
        // The knob can travel half of the height left over once a width-sized square is taken
        // away, so its image stays inside the view at both ends.
        joystickRadius = (hg - wt) / 2;
        xPosition = wt / 2f;
        yPosition = hg / 2f;
        centerX = xPosition;
        centerY = yPosition;
    }

    /**
     * Animates only x back to centerX over 200 ms. Each call makes a new animator without
     * cancelling older ones; onTouchEvent detaches their listeners when a new touch arrives.
     */
    private void resetLR() {
        valueAnimatorResetX = new ValueAnimator();
        valueAnimatorResetX.setFloatValues(xPosition, centerX);
        valueAnimatorResetX.setDuration(200);
        valueAnimatorResetX.start();
        valueAnimatorResetX.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                xPosition = (Float) valueAnimator.getAnimatedValue();
                invalidate();
            }
        });
    }

    /**
     * Same as resetLR but for y, returning the knob to centerY.
     */
    private void resetTB() {
        valueAnimatorResetY = new ValueAnimator();
        valueAnimatorResetY.setFloatValues(yPosition, centerY);
        valueAnimatorResetY.setDuration(200);
        valueAnimatorResetY.start();
        valueAnimatorResetY.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                yPosition = (Float) valueAnimator.getAnimatedValue();
                invalidate();
            }
        });
    }

    /**
     * 复位
     */
    public void reset() {
        resetLR();
        resetTB();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets the gesture pass to other views while touch is disabled.
        if (!isCanTouch) {
            return false;
        }
        // A cancelled gesture (a parent took the touch) ends like a lifted finger.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            // When reset is disabled, only x springs back and the knob stays at its released
            // height.
            if (isCanReset) {
                reset();
            } else {
                resetLR();
            }
            // The reset animators get their listeners only after start, so the values sent here
            // still come from the release position. The x argument is always 0 and y is the raw
            // touch y.
            if (gestureUpListener != null)
                gestureUpListener.process(this.getXValue(xMin, xMax), this.getYValue(yMin, yMax), 0, event.getY());
        } else {
            // Any touch other than release or cancel detaches the running reset animators'
            // listeners. Otherwise those animators would keep overwriting the finger position for
            // up to 200 ms.
            if (valueAnimatorResetX != null && valueAnimatorResetY != null) {
                valueAnimatorResetX.removeAllUpdateListeners();
                valueAnimatorResetY.removeAllUpdateListeners();
            }
            move(event.getX(), event.getY());
        }
        // Runs for every handled event, release included, with values mapped from xMin..xMax and
        // yMin..yMax.
        if (ocl != null) {
            ocl.onUpDownMoveChange(getXValue(xMin, xMax), getYValue(yMin, yMax));
        }
        LogUtil.LOGI("event.getY():" + event.getY());
        return true;
    }

    /**
     * 固定在最大位置
     *
     * @param position
     */
    public void setDefaultPosition(int position) {
        // Any unknown value is treated like POSITION_CENTER.
        switch (position) {
            case POSITION_CENTER:
            default:
                setCanReset(true);
                break;
            case POSITION_BOTTOM:
                setCanReset(false);
                // Turns off recentring on release, then posts a move to twice centerY, the view's
                // bottom edge, which move clamps to maxY.
                post(new Runnable() {
                    @Override
                    public void run() {
                        move(getPositionX(), getCenterY() * 2f);
                    }
                });
                break;
        }
    }

    public boolean isCanReset() {
        return isCanReset;
    }

    public void setCanReset(boolean isCanReset) {
        this.isCanReset = isCanReset;
    }

    public float getPositionX() {
        return xPosition;
    }

    public float getPositionY() {
        return yPosition;
    }

    public float getButtonRadius() {
        return buttonRadius;
    }

    public boolean isMoveing() {
        return isMoveing;
    }

    public float getCenterX() {
        return centerX;
    }

    public float getCenterY() {
        return centerY;
    }

    /**
     * 移动
     *
     * @param x x轴坐标
     * @param y y轴坐标
     */
    public void move(float x, float y) {
        // Sets the new position, then pulls it back along the line to the centre if it lies
        // outside the circle. Example: centre (50,150), radius 100, touch (50,0) gives distance
        // 150, so y becomes (0-150)*100/150+150 = 50.
        isMoveing = true;
        xPosition = x;
        yPosition = y;
        double distance = Math.sqrt((xPosition - centerX) * (xPosition - centerX) + (yPosition - centerY)
                * (yPosition - centerY));
        if (distance > joystickRadius) {
            xPosition = (float) ((xPosition - centerX) * joystickRadius / distance + centerX);
            yPosition = (float) ((yPosition - centerY) * joystickRadius / distance + centerY);
        }
        invalidate();
        // Dropping the pending callback before reposting keeps isMoveing true while moves keep
        // coming.
        removeCallbacks(action);
        postDelayed(action, 200);
    }

    /**
     * Glides to (x, y) over 100 ms through moveX and moveY. Listeners on the previous move
     * animators are removed first, so an older glide stops writing the position.
     */
    public void moveAnima(float x, float y) {
        if (valueAnimatorMoveX != null) {
            valueAnimatorMoveX.removeAllUpdateListeners();
        }
        if (valueAnimatorMoveY != null) {
            valueAnimatorMoveY.removeAllUpdateListeners();
        }
        valueAnimatorMoveX = new ValueAnimator();
        valueAnimatorMoveX.setFloatValues(xPosition, x);
        valueAnimatorMoveX.setDuration(100);
        valueAnimatorMoveX.start();
        valueAnimatorMoveX.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                moveX((float) valueAnimator.getAnimatedValue());
            }
        });

        valueAnimatorMoveY = new ValueAnimator();
        valueAnimatorMoveY.setFloatValues(yPosition, y);
        valueAnimatorMoveY.setDuration(100);
        valueAnimatorMoveY.start();
        valueAnimatorMoveY.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                moveY((float) valueAnimator.getAnimatedValue());
            }
        });
    }

    /**
     * Unlike move, it scales only x when the point is outside the circle and keeps y, so the
     * result can still lie off the circle; isMoveing is not touched.
     */
    public void moveX(float x) {
        xPosition = x;
        double distance = Math.sqrt((xPosition - centerX) * (xPosition - centerX) + (yPosition - centerY)
                * (yPosition - centerY));
        if (distance > joystickRadius) {
            xPosition = (float) ((xPosition - centerX) * joystickRadius / distance + centerX);
        }
        invalidate();
    }

    /**
     * Mirror of moveX: only y is scaled back toward centerY.
     */
    public void moveY(float y) {
        yPosition = y;
        double distance = Math.sqrt((xPosition - centerX) * (xPosition - centerX) + (yPosition - centerY)
                * (yPosition - centerY));
        if (distance > joystickRadius) {
            yPosition = (float) ((yPosition - centerY) * joystickRadius / distance + centerY);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The slot rectangle is built on the first draw from centerX and centerY and then kept. It
        // spans 37.5% to 62.5% of the width and runs from 5 px below the top to 5 px above the
        // bottom.
        if (outRect == null) {
            outRect = new RectF(centerX * 0.75f, 5, centerX * 1.25f, centerY * 2 - 5);
            inRect = new RectF(centerX * 0.75f, 5, centerX * 1.25f, centerY * 2 - 5);
        }
        // The knob image is stretched from its full bounds into a square around centerX and
        // yPosition, so horizontal movement is not drawn.
        canvas.drawRoundRect(
                outRect, round_x, 16, mainCircle);
        //绘制中心圆圈
        canvas.drawBitmap(centerCircleBitmap, new Rect(0, 0, centerCircleBitmap.getWidth(), centerCircleBitmap.getHeight()),
                new RectF(centerX - offset, yPosition - offset, centerX + offset, yPosition + offset), centerCircle);
        LogUtil.LOGI("xpositissson:" + xPosition + "  yposition:" + yPosition);
    }

    /**
     * Example: minY 50, maxY 250, centerX 50, range 0..100; xPosition 50 gives (0+100)*100/200 =
     * 50, and xPosition -50 gives 0. Before minY and maxY are measured, the span is zero and the
     * float division gives NaN or an infinity before rounding.
     */
    public int getXValue(int min, int max) {
        // The knob travels as far across as up and down, so x is mapped around centerX on the
        // same span as y: centerX gives the middle of min..max.
        return Math.round(((xPosition - centerX + (maxY - minY) / 2) * (max - min) / (maxY - minY) + min));
    }

    /**
     * The top limit maps to max and the bottom limit to min. Example: minY 50, maxY 250, range
     * 10..20; y 50 gives 10-0+10 = 20, y 150 gives 15, and y 250 gives 10.
     */
    public int getYValue(int min, int max) {

        return Math.round(((max - min) - (yPosition - minY) * (max - min) / (maxY - minY) + min));
    }
    public float getMax() {
        return maxY;
    }

    public float getMin() {
        return minY;
    }

    public void setXData(int xMin, int xMax) {
        this.xMin = xMin;
        this.xMax = xMax;
    }

    public void setYData(int yMin, int yMax) {
        this.yMin = yMin;
        this.yMax = yMax;
    }

    /**
     * Sets the position directly, with no clamping and no change to isMoveing.
     */
    public void setCenterCirclePosition(float x, float y) {
        this.xPosition = x;
        this.yPosition = y;
        invalidate();
        LogUtil.LOGI("setCenterCirclePosition");
    }

    public boolean isCanTouch() {
        return isCanTouch;
    }

    /**
     * Every call also starts the recentring animation, whether touch is being enabled or disabled.
     */
    public void setCanTouch(boolean canTouch) {
        isCanTouch = canTouch;
        reset();
    }

    public void setOnUpDownMoveChangeListener(OnUpDownMoveChangeListener ocl) {
        this.ocl = ocl;
    }

    public void setGestureUpListener(GestureUpListener gestureUpListener) {
        this.gestureUpListener = gestureUpListener;
    }

    public interface OnUpDownMoveChangeListener {
        void onUpDownMoveChange(float xValue, float yValue);
    }

    public interface GestureUpListener {
        void process(float xValue, float yValue, float x, float y);
    }

    /**
     * postInvalidate schedules the redraw and may be called from a thread other than the UI
     * thread.
     */
    public void setMainBackground(int resId) {
        controlDirectionsBitmap = BitmapFactory.decodeResource(getResources(), resId);
        postInvalidate();
    }
}
