/*
 * Draws a battery icon in one of two modes chosen by the charging flag. In the charging mode it
 * draws a filled body and tip in the charging color with a bolt on top. Otherwise it draws a white
 * outlined body whose fill width follows the level set through setPower. onMeasure must run before
 * drawing, because it copies the size from the layout params and sets the tip size in dp, and
 * onLayout resets the drawing origin to zero. The paints are created in the constructors and
 * shared by both modes, and setCharging and setPower change state and call invalidate so onDraw
 * repaints.
 */
package com.lanrinor.mkf.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.lanrinor.mkf.R;
import com.lanrinor.mkf.utils.DensityUtil;

public class BatteryView extends View {


    /**
     * Charge level as a percentage, clamped at zero by setPower; onDraw divides it by 100 to scale
     * the fill.
     */
    private int mPower = 0;
    private boolean isCharging = false;

    private Paint batteryPaint;
    private Paint chargingPaint;

    private Paint boltPaint;
    private Paint batteryHeadPaint;

    private Path boltPath;
    private Rect rect;
    private Rect rect2;
    private Rect rect3;

    /**
     * Gap in pixels kept between the outline and the power fill on each side.
     */
    private int insideMargin = 6;

    private Paint powerPaint;
    private float power_percent;
    private Context context;
    /**
     * Drawing origin, reset to zero in onLayout.
     */
    private int left = 0;
    private int top = 0;
    /**
     * Overwritten in onMeasure, so the 50 only stands until the first measure.
     */
    private int width = 0;
    private int height = 50;

    /**
     * Tip size; these defaults are replaced in every onMeasure by 3 dp wide and 6 dp high.
     */
    private int batteryHeadWidth = 10;
    private int batteryHeadHeight = 10;


    public BatteryView(Context context) {
        super(context);
        this.context = context;
        initPaint();
    }

    public BatteryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initPaint();
    }

    /**
     * Each paint is created only while its field is null, so repeat calls keep the existing paints
     * and colors. powerPaint copies batteryPaint's settings, so batteryPaint has to be created
     * first.
     */
    public void initPaint() {
        if (batteryPaint == null) {
            batteryPaint = new Paint();
            batteryPaint.setColor(Color.WHITE);
            batteryPaint.setAntiAlias(true);
            batteryPaint.setStyle(Paint.Style.STROKE);
        }
        if (chargingPaint == null) {
            chargingPaint = new Paint();
            chargingPaint.setColor(getResources().getColor(R.color.charging));
            chargingPaint.setAntiAlias(true);
            chargingPaint.setStyle(Paint.Style.FILL);
        }

        if (boltPaint == null) {
            boltPaint = new Paint();
            boltPaint.setColor(getResources().getColor(R.color.bolt));
            boltPaint.setAntiAlias(true);
            boltPaint.setStyle(Paint.Style.FILL);
        }

        if (batteryHeadPaint == null) {
            batteryHeadPaint = new Paint();
            batteryHeadPaint.setColor(Color.WHITE);
            batteryHeadPaint.setAntiAlias(true);
            batteryHeadPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        }

        if (powerPaint == null) {
            powerPaint = new Paint(batteryPaint);
            powerPaint.setColor(Color.WHITE);
            powerPaint.setStyle(Paint.Style.FILL);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isCharging) {
            // The charging rects and bolt are built on the first charging draw only and reused
            // afterwards, so they keep the size in effect at that time.
            if (boltPath == null) {
                // The body stops a head-width short of the width, so the head fits to its right.
                rect = new Rect(left, top, left + width - batteryHeadWidth, top + height);
                rect2 = new Rect();
                rect2.left = left + insideMargin;
                rect2.top = top + insideMargin;
                rect2.bottom = top + height - insideMargin;

                // 电池头部
                int rect3Left = left + width - batteryHeadWidth;
                // Centers the tip vertically: height 50 and tip 10 give a top of 20 and a bottom
                // of 30.
                int rect3Top = top + (height- batteryHeadHeight) /2;
                int rect3Right = rect3Left + batteryHeadWidth;
                int rect3Bottom = top + (height- batteryHeadHeight) /2 + batteryHeadHeight;
//                0左|1上|2右|3下
                rect3 = new Rect(rect3Left, rect3Top, rect3Right, rect3Bottom);
                boltPath = new Path();



                // The six bolt points are fractions of the full width and height, tip included, so
                // the bolt scales with the view.
                boltPath.moveTo(left + width * 0.20f, top + height * 0.410f);
                boltPath.lineTo(left + width * 0.45f, top + height * 0.510f);
                boltPath.lineTo(left + width * 0.45f, top + height * 0.205f);
                boltPath.lineTo(left + width * 0.80f, top + height * 0.640f);
                boltPath.lineTo(left + width * 0.56f, top + height * 0.510f);
                boltPath.lineTo(left + width * 0.56f, top + height * 0.846f);
                boltPath.close();
            }
            canvas.drawRect(rect, chargingPaint);
            canvas.drawRect(rect3, chargingPaint);
            canvas.drawPath(boltPath, boltPaint);
        } else {
            int x1 = left;
            int y1 = top;
            // The -1 keeps the outline inside the last pixel column and row: width 100 and tip 10
            // give x2 = 89.
            int x2 = left + width - 1 - batteryHeadWidth;
            int y2 = top + height - 1;
            batteryPaint.setStyle(Paint.Style.STROKE);
            canvas.drawRect(new Rect(x1, y1, x2, y2), batteryPaint);

            float power_percent = mPower / 100f;
            powerPaint.setStyle(Paint.Style.FILL);

            // A zero level skips the fill rect entirely.
            if (power_percent != 0) {
                // The right edge grows with the level: with x2 = 89 at 50 percent, (int) 44.5 =
                // 44, then 44 + 0 + 1 - 6 = 39; at 100 percent it reaches 84.
                Rect targetR = new Rect(x1 + insideMargin, y1 + insideMargin, (int) ((x2 - x1) * power_percent) + x1 + 1 - insideMargin, y2 + 1 - insideMargin);
                canvas.drawRect(targetR, powerPaint);
            }
            // Switches the shared batteryPaint to filled for the tip; the STROKE set before the
            // outline restores it on the next draw, so that reset must stay.
            batteryPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            // The tip starts at the body's right edge x2 and is centered on the height less one:
            // height 50 and tip 10 give a top of 19 and a bottom of 29.
            int rect3Top = y1 + (height - 1 - batteryHeadHeight) / 2;
            int rect3Right = x2 + batteryHeadWidth;
            int rect3Bottom = rect3Top + batteryHeadHeight;
//            0左|1上|2右|3下
            Rect headRect = new Rect(x2, rect3Top, rect3Right, rect3Bottom);
            canvas.drawRect(headRect, batteryPaint);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        ViewGroup parent = ((ViewGroup) getParent());
        int pWidth = parent.getWidth();
        int pHeight = parent.getHeight();
        // Shapes are drawn relative to the view's own top-left corner, whatever its position in
        // the parent.
        this.left = 0;
        this.top = 0;
    }

    @Override
    protected void onMeasure(int widthmeasurespec, int heightmeasurespec) {
        super.onMeasure(widthmeasurespec, heightmeasurespec);
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        // Size comes from the layout params rather than the measured size, so the view expects
        // exact pixel values there; MATCH_PARENT and WRAP_CONTENT are negative constants.
        width = layoutParams.width;
        height = layoutParams.height;
        batteryHeadWidth = DensityUtil.dp2px(context, 3);
        batteryHeadHeight = DensityUtil.dp2px(context, 6);

    }


    public void setCharging(boolean isCharging) {
        this.isCharging = isCharging;
        // Schedules onDraw so the new mode appears.
        this.invalidate();
    }

    /**
     * Negative levels become 0. The color only affects the non-charging fill, since powerPaint is
     * drawn only there.
     */
    public void setPower(int power, int color) {
        mPower = power;
        if (power < 0) {
            mPower = 0;
        }
        powerPaint.setColor(color);
        this.invalidate();
    }


}
