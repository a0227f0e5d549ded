/*
 * Displays a bitmap fitted and centred in the view and draws a round magnifier over it that one
 * finger drags, while two or more fingers zoom the image through ScalePlugin. matrix maps bitmap
 * coordinates to screen pixels; setTranRate caches its offset in tran and its scale in rate, which
 * tranPoint and reverseTranPoint use to convert the loupe between its screen position (originalX,
 * originalY) and its bitmap position (tempx, tempy). The constructor must set the bitmap before
 * common, which sizes the matrix from it.
 */
package com.lorreza.ocr.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.lorreza.ocr.Myapp;
import com.lorreza.ocr.R;
import com.lorreza.ocr.plugin.PickColorPlugin;
import com.lorreza.ocr.plugin.ScalePlugin;
import com.lorreza.ocr.util.UiUtil;

public class DrawView extends BaseDrawView implements
        PickColorPlugin.PickColorCallback {

    private static final float paintWidth = UiUtil.dp2px(Myapp.mContext, 2f);

    /**
     * Bitmap size, defaulting to the screen size until getBWH reads the real bitmap.
     */
    public int bw = Myapp.getmSWidth();
    public int bh = Myapp.getmSHeight();

    public int mWidth;
    public int mHeight;

    public Matrix matrix = new Matrix();
    /**
     * Loupe centre in bitmap coordinates; -1 in either one keeps onDraw from drawing the loupe.
     */
    float tempx = -1;
    float tempy = -1;
    float scale = 1;
    float rate = 1;

    private float startX;
    private float startY;

    private float moveX;
    private float moveY;

    private float[] tran = new float[]{0, 0};

    public float factor = 2.5f;
    private final Path mPath = new Path();
    private final Matrix matrix1 = new Matrix();
    boolean isShowLoupe = true;
    /**
     * Loupe radius in screen pixels (80 dp); onDraw divides it by rate to get bitmap units.
     */
    public int RADIUS1;
    private ScalePlugin scalePlugin;
    /**
     * Loupe centre in screen pixels, moved by drags and held fixed while zooming.
     */
    float originalX;
    float originalY;
    public Bitmap mDrawBitmap;
    public Canvas mDrawCanvas;
    public Paint mPaint;
    public Bitmap originalBitmap;
    private PicCallback picCallback;
    private Bitmap mBitmap;
    Rect srcRect;
    RectF destRectf;

    public boolean isShowLoupe() {
        return isShowLoupe;
    }

    public void setShowLoupe(boolean showLoupe) {
        isShowLoupe = showLoupe;
        invalidate();
    }

    public interface PicCallback {
        void refreshView(int c);
    }

    public DrawView(Context context, PicCallback picCallback, int w, int h, Bitmap b) {
        super(context);
        this.picCallback = picCallback;
        RADIUS1 = UiUtil.dp2px(context, 80);
        // Without a positive size the view area falls back to a square of screen width.
        if (w > 0 && h > 0) {
            mWidth = w;
            mHeight = h;
        } else {
            mWidth = Myapp.getmSWidth();
            mHeight = mWidth;
        }
        if (UiUtil.isBitmapNotNull(b)) {
            mDrawBitmap = b;
        } else {
            mDrawBitmap = UiUtil.createBitmap(mWidth, mHeight);
        }
        // common reads mDrawBitmap's size, so it must follow the bitmap choice above; initPlugin
        // hands ScalePlugin this same matrix object, so its zooming is what onDraw draws with.
        common(context);
        initPlugin();
        matrix1.setScale(factor, factor);

        try {
            mBitmap = BitmapFactory.decodeResource(getResources(),
                    R.drawable.screen_pick_bg1);
        } catch (Exception e) {
            mBitmap = BitmapFactory.decodeResource(getResources(),
                    R.drawable.screen_pick_bg1);
            e.printStackTrace();
        }
        srcRect = new Rect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        destRectf = new RectF();
        destRectf.set(0, 0, RADIUS1 * 2, RADIUS1 * 2);
    }

    private void initPlugin() {
        this.scalePlugin = new ScalePlugin(this, matrix);
    }

    /**
     * Fits the bitmap inside the view keeping its aspect ratio and centres it. Example: a 2000 x
     * 1000 bitmap in a 1000 x 1000 view has ratio 2 > 1, so it is scaled by 0.5 to 1000 x 500 and
     * shifted down 250, giving tran (0, 250) and rate 0.5.
     */
    private void initScaleTran() {
        float bitWHR = bw * 1.0f / bh;
        float screenWHR = mWidth * 1.0f / mHeight;

        matrix.reset();

        float tempW;
        float tempH;
        if (bitWHR > screenWHR) {
            tempW = mWidth;
            tempH = bh * tempW / bw;
            scale = tempW / bw;
        } else {
            tempH = mHeight;
            tempW = bw * tempH / bh;
            scale = tempH / bh;
        }
        matrix.postScale(scale, scale);

        float tempTranX = (mWidth - tempW) / 2;
        float tempTranY = (mHeight - tempH) / 2;

        matrix.postTranslate(tempTranX, tempTranY);

        setTranRate();

    }

    private void common(Context context) {
        // 初始化宽和高
        getBWH();

        initScaleTran();

        // 画笔
        createPaint();
        // 画布
        createCanvas();

        // 放大镜
        tempx = Myapp.getmSWidth() / 2;
        tempy = Myapp.getmSHeight() / 2;

        // The starting loupe point is half the screen size taken as bitmap coordinates; this fills
        // originalX and originalY with its matching screen position.
        reverseTranPoint(tempx, tempy);
    }

    /**
     * 初始化宽和高
     */
    private void getBWH() {
        if (mDrawBitmap != null) {
            bw = mDrawBitmap.getWidth();
            bh = mDrawBitmap.getHeight();
        } else {
            bw = Myapp.getmSWidth();
            bh = Myapp.getmSHeight();
        }
    }

    // ////////////////////////////////////////////////////////////////////////////////
    // 画笔
    private void createPaint() {
        mPaint = initPaint();
    }

    private Paint initPaint() {
        Paint mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setFilterBitmap(true);
        return mPaint;
    }

    // ////////////////////////////////////////////////////////////////////////////////
    // 画布
    private void createCanvas() {
        mDrawCanvas = new Canvas();
        mDrawCanvas.setBitmap(mDrawBitmap);
    }

    /**
     * @description 获得画布中的图片
     */
    public Bitmap getBitmap() {
        return mDrawBitmap;
    }

    /**
     * 在画布中更换一个图片
     * 要考虑删除之前的图片
     */
    public void setImgToCanvas(Bitmap bitmap) {
        // 清除旧图
        UiUtil.clearBmp(mDrawBitmap);
        // The view is refitted to the new bitmap's size; the loupe keeps its bitmap position
        // tempx, tempy.
        mDrawBitmap = bitmap;
        getBWH();
        initScaleTran();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(0xffaaaaaa);
        // From here drawing is in bitmap coordinates, so the image goes at 0,0 and the loupe maths
        // below works in bitmap units.
        canvas.setMatrix(matrix);

        if (UiUtil.isBitmapNotNull(mDrawBitmap)) {
            canvas.drawBitmap(mDrawBitmap, 0, 0, mPaint);
        }

        if (isShowLoupe && tempx != -1 && tempy != -1) {
            canvas.save();
            // Dividing by rate keeps the loupe RADIUS1 screen pixels wide at any zoom: with
            // RADIUS1 240 and rate 0.5, radius is 480 bitmap units, and radius1 (1.4 times radius,
            // 672) sizes the frame image around it.
            float radius = RADIUS1 / rate;
            float radius1 = radius + radius / 2.5f;

            mPath.reset();
            mPath.addCircle(radius, radius, radius, Path.Direction.CW);

            canvas.translate(tempx - radius, tempy - radius);

            canvas.clipPath(mPath);
            // The two shifts add up to tempx·(1 − factor), so the magnified point factor·tempx
            // lands back on tempx: the loupe centre shows the source point under it.
            canvas.translate(radius - tempx * factor, radius - tempy * factor);
            matrix1.setScale(factor, factor);
            canvas.drawBitmap(mDrawBitmap, matrix1, null);
            canvas.restore();

            // draw放大镜对应的区域
            canvas.save();
            mPaint.setStrokeWidth(paintWidth / rate);
            destRectf.set(tempx - radius1, tempy - radius1, tempx + radius1, tempy + radius1);
            canvas.drawBitmap(mBitmap, srcRect, destRectf, mPaint);
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // One pointer drags the loupe; more pointers zoom, after which tran and rate are refreshed
        // and the loupe's bitmap point is recomputed from its unchanged screen point, so it stays
        // put on screen while the image scales under it.
        int pc = event.getPointerCount();
        if (pc == 1) {
            drawMode(event, event.getX(), event.getY());
        } else {
            isRateMode = true;
            scalePlugin.scaleMode(event);
            setTranRate();
            tranPoint(originalX, originalY);
        }
        return true;
    }

    /**
     * 画图模式
     */
    private boolean drawMode(MotionEvent event, float x, float y) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (isRateMode) {
                    isRateMode = false;
                }
                touch_start(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves while zoom mode is still on, such as after lifting one finger of a pinch,
                // are ignored until the next ACTION_DOWN.
                if (!isRateMode) {
                    touch_move(x, y);
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Screen to bitmap coordinates; with rate 0 only the offset is removed.
     */
    private void tranPoint(float x, float y) {
        if (rate != 0) {
            tempx = (x - tran[0]) / rate;
            tempy = (y - tran[1]) / rate;
        } else {
            tempx = (x - tran[0]);
            tempy = (y - tran[1]);
        }
    }

    private void reverseTranPoint(float x, float y) {
        if (rate != 0) {
            originalX = tempx * rate + tran[0];
            originalY = tempy * rate + tran[1];
        } else {
            originalX = tempx + tran[0];
            originalY = tempy + tran[1];
        }
    }

    /**
     * Maps the bitmap origin to get matrix's translation and the screen length of a unit radius to
     * get its scale.
     */
    private void setTranRate() {
        tran = new float[]{0, 0};
        matrix.mapPoints(tran);
        rate = matrix.mapRadius(1);
    }

    protected void touch_start(float x, float y) {
        setTranRate();
        startX = x;
        startY = y;
        invalidate();
    }

    /**
     * Drag deltas move originalX, originalY one for one in screen pixels; in bitmap terms that is
     * 1/rate as much, so at rate 0.5 a 10-pixel drag moves tempx by 20.
     */
    protected void touch_move(float x, float y) {
        moveX = x - startX;
        moveY = y - startY;

        originalX += moveX;
        originalY += moveY;

        tranPoint(originalX, originalY);
        startX = x;
        startY = y;
        invalidate();
    }

    public void clear() {
        UiUtil.clearBmp(mDrawBitmap);
        UiUtil.clearBmp(mBitmap);
    }

    @Override
    public void pickColor(int c) {
        if (picCallback != null) {
            picCallback.refreshView(c);
        }
    }
}
