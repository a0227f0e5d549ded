/*
 * Draws a circular magnifier: the crop passed to setBitmap is scaled by factor inside a circle
 * centred at (RADIUS, RADIUS), then a frame image is drawn over it. Nothing is drawn until
 * setBitmap has been called. The offsets chosen in onDraw keep the touched pixel at the circle
 * centre even when the crop was cut short at the left or top screen edge.
 */
package com.lorreza.ocr.screenpick;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.lorreza.ocr.Myapp;
import com.lorreza.ocr.R;
import com.lorreza.ocr.util.UiUtil;

public class PathView extends View {

    /**
     * Side of the square GBData crops, in pixels; the clip circle and the overlay are derived from
     * it, so drawing spans 0..2*RADIUS plus the overlay margin.
     */
    public static int RADIUS = UiUtil.dp2px(Myapp.mContext, 100);
    public static final int MARGIN = UiUtil.dp2px(Myapp.mContext, 5);
    /**
     * Zoom applied by matrix; a RADIUS-wide crop at factor 2 fills the 2*RADIUS circle.
     */
    public static float factor = 2f;
    private final Path mPath = new Path();
    private final Matrix matrix = new Matrix();
    private Bitmap bitmap;
    private int centerX;
    private int centerY;
    private int touchX;
    private int touchY;
    private Paint mPaint;
    private Bitmap mBitmap;
    RectF destRectf;
    Rect srcRect;

    public PathView(Context context) {
        super(context);
        common(context);
    }

    public PathView(Context context,  @Nullable AttributeSet attrs) {
        super(context, attrs);
        common(context);
    }

    public void setBitmap(Bitmap bit,int touchX,int touchY) {
        UiUtil.clearBmp(bitmap);
        this.bitmap = bit;
        // With factor 2, RADIUS - centerX * factor is 0, and the first translate in onDraw is 0 as
        // well.
        centerX = RADIUS / 2;
        centerY = RADIUS / 2;
        this.touchX=touchX;
        this.touchY=touchY;
        invalidate();
    }

    private void common(Context context) {
        // Clip circle inset by MARGIN from the 2*RADIUS square.
        mPath.addCircle(RADIUS, RADIUS, RADIUS - MARGIN, Path.Direction.CW);
        matrix.setScale(factor, factor);
        mPaint = new Paint();
        mPaint.setDither(true);
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.WHITE);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setFilterBitmap(true);
        try{
            mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.screen_pick_bg1);

        }catch (Exception e){
            mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.screen_pick_bg1);
            e.printStackTrace();
        }
        srcRect = new Rect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        // Bitmap显示的区域
        destRectf = new RectF();
        float size= RADIUS/3f;
        // The overlay reaches RADIUS/3 past each side of the 2*RADIUS square and is drawn after
        // restore, so the circle does not clip it.
        destRectf.set(-size, -size, RADIUS * 2+size, RADIUS*2+size);
    }


    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap != null) {
            canvas.drawColor(Color.TRANSPARENT);
            canvas.save();
            canvas.translate(centerX - RADIUS / 2, centerY - RADIUS / 2);
            canvas.clipPath(mPath);

            // A crop cut at the left edge is narrower than RADIUS, and shifting by the missing
            // width times factor recentres it. Example with RADIUS 300 and touchX 50: crop width
            // 200, dx = 200, and the touch pixel at 50 * 2 = 100 lands at 300, the centre.
            if (touchX>RADIUS){
                dx = RADIUS - centerX * factor;
            }else {
                dx = RADIUS - centerX * factor+(RADIUS- bitmap.getWidth())*factor;
            }

            // The same correction vertically, for crops cut at the top edge.
            if (touchY>RADIUS) {
                dy = RADIUS - centerY * factor;
            }else {
                dy = RADIUS - centerY * factor+(RADIUS- bitmap.getHeight())*factor;
            }
            canvas.translate(dx, dy);
            canvas.drawBitmap(bitmap, matrix, null);
            canvas.restore();
            canvas.drawBitmap(mBitmap, srcRect, destRectf, mPaint);
        }
    }

    /**
     * Kept as fields but recomputed on every draw.
     */
    float dx;
    float dy;
}
