/*
 * Draws a panel split by a slanted line into two bitmap-filled regions, like an attitude
 * indicator. The line's left and right ends sit leftHeight and rightHeight pixels from the top.
 * setPoints recomputes both ends from two axis readings and invalidates, and onDraw then rebuilds
 * both polygons. setPoints measures from half of bottom, which is 0 until onLayout has run.
 */
package com.lanrinor.mkf.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.lanrinor.mkf.R;

public class DashView extends View {
    private Path path2;
    private Path path1;
    int right;
    int bottom;
    Paint bottomPaint = new Paint();
    Paint topPaint;
    int leftHeight;
    int rightHeight;

    public DashView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.dash_bottom_bg);
        // MIRROR tiling repeats the bitmap flipped in both directions, so the lower region is
        // covered whatever its size.
        BitmapShader bitmapShader = new BitmapShader(bitmap, Shader.TileMode.MIRROR, Shader.TileMode.MIRROR);
        bottomPaint.setShader(bitmapShader);

        topPaint = new Paint();

        Bitmap topBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.dash_top_bg);
        // CLAMP stretches the bitmap's edge pixels past its bounds instead of repeating it.
        BitmapShader bitmapShader2 = new BitmapShader(topBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        topPaint.setShader(bitmapShader2);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.DashView);
        if (typedArray != null) {
            // leftHeight and rightHeight set the starting line ends; both default to 220 px.
            leftHeight = typedArray.getInteger(R.styleable.DashView_leftHeight, 220);
            rightHeight = typedArray.getInteger(R.styleable.DashView_rightHeight, 220);
            typedArray.recycle();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // right and bottom are the view's width and height, set in onLayout.
        path2 = new Path();
        // The upper polygon runs along the top edge and comes back along the dividing line. The
        // lower one uses the same line, so the two together cover the whole view.
        path2.moveTo(0, 0);
        path2.lineTo(right, 0);
        path2.lineTo(right, rightHeight);
        path2.lineTo(0, leftHeight);
        path2.close();
        canvas.drawPath(path2, topPaint);

        // The lower region is drawn second, so it paints over the upper one wherever the unclamped
        // line ends fall outside 0..bottom and the polygons cross.
        path1 = new Path();
        path1.moveTo(0, bottom);
        path1.lineTo(right, bottom);
        path1.lineTo(right, rightHeight);
        path1.lineTo(0, leftHeight);
        path1.close();
        canvas.drawPath(path1, bottomPaint);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The edges are in the parent's coordinates; drawing wants the view's own size.
        this.right = right - left;
        this.bottom = bottom - top;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    // Moves the dividing line's ends from the two axis readings; readings within ±9 count as level.
    public void setPoints(int accx, int accy) {
        // Dead zone: when both readings are within ±9, the line is centred and level.
        if (accx <= 9 && accx >= -9) {
            if (accy <= 9 && accy >= -9) {
                leftHeight = bottom / 2;
                rightHeight = bottom / 2;
            } else {
                if (accy > 9) {
                    // Example with bottom 400, accx 0 and accy 15: leftHeight = 200 − 15·4 = 140
                    // and rightHeight = 200. The left end rises and the line tilts.
                    leftHeight = (bottom / 2) - (accy + Math.abs(accx)) * 4;
                    rightHeight = (bottom / 2) - Math.abs(accx) * 2;
                } else {
                    leftHeight = (bottom / 2) - Math.abs(accx) * 2;
                    rightHeight = (bottom / 2) - (Math.abs(accy) + Math.abs(accx)) * 4;
                }
            }
        } else {
            // Readings above 9 on accx push the line down (heights grow), and readings below −9
            // push it up. The results are not clamped, so with bottom 400, accx 60 gives 440,
            // below the view.
            if (accx > 9) {
                if (accy > 9 || accy < -9) {
                    if (accy > 9) {
                        // Example with bottom 400, accx 20 and accy 10: rightHeight = 200 + 30·4 =
                        // 320 and leftHeight = 200 + 10·2 = 220.
                        rightHeight = (bottom / 2) + (accx + accy) * 4;
                        leftHeight = (bottom / 2) + accy * 2;
                    } else {
                        rightHeight = (bottom / 2) + Math.abs(accy) * 2;
                        leftHeight = (bottom / 2) + (Math.abs(accy) + accx) * 4;
                    }
                } else {
                    // With accy inside the dead zone, both ends move equally, so the line shifts
                    // without tilting.
                    leftHeight = (bottom / 2) + accx * 4;
                    rightHeight = (bottom / 2) + accx * 4;
                }

            } else {
                if (accy > 9 || accy < -9) {
                    if (accy > 9) {
                        rightHeight = (bottom / 2) - Math.abs(accx) * 2;
                        leftHeight = (bottom / 2) - (Math.abs(accx) + accy) * 4;
                    } else {
                        rightHeight = (bottom / 2) - (Math.abs(accx) + Math.abs(accy)) * 4;
                        leftHeight = (bottom / 2) - Math.abs(accx) * 2;
                    }
                } else {
                    // Mirror of the accx > 9 case: the line moves up by 4 px for each unit of
                    // |accx|.
                    leftHeight = (bottom / 2) - Math.abs(accx) * 4;
                    rightHeight = (bottom / 2) - Math.abs(accx) * 4;
                }
            }
        }
        // Schedules onDraw so the new ends are drawn.
        invalidate();
    }
}
