/*
 * Shows one bitmap fitted and centred in the view, and lets the user drag it with one finger or
 * scale it with several. The constructor picks the view size and bitmap, reads the bitmap size
 * into bw/bh, builds the fit-and-centre matrix, then hands that same Matrix to ScalePlugin. Pinch
 * scaling and drag translation therefore edit one shared transform, which onDraw applies.
 * setImgToCanvas repeats the size read and the fit for a new bitmap.
 */
package com.lorreza.ocr.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.lorreza.ocr.Myapp;
import com.lorreza.ocr.plugin.PickColorPlugin;
import com.lorreza.ocr.plugin.ScalePlugin;
import com.lorreza.ocr.util.UiUtil;

/**
 * 可以缩放图片，可以缩放
 */
public class OCRImageView extends BaseDrawView implements PickColorPlugin.PickColorCallback {
    public Canvas mDrawCanvas;
    public Bitmap mDrawBitmap;
    public Paint mPaint;
    /**
     * bw and bh start at the screen size but getBWH replaces them in the constructor; mWidth and
     * mHeight are the view size that the fit is computed against.
     */
    public int mWidth, mHeight, bw = Myapp.getmSWidth(), bh = Myapp.getmSHeight();
    public Matrix matrix = new Matrix();
    float scale = 1f;
    private float startX, startY, moveX, moveY;
    private ScalePlugin scalePlugin;

    public OCRImageView(Context c, int w, int h, Bitmap bitmap) {
        super(c);
        // A non-positive width or height falls back to a square the size of the screen width.
        if (w > 0 && h > 0) {
            mWidth = w;
            mHeight = h;
        } else {
            mWidth = mHeight = Myapp.getmSWidth();
        }
        if (UiUtil.isBitmapNotNull(bitmap)) {
            mDrawBitmap = bitmap;
        } else {
            mDrawBitmap = UiUtil.createBitmap(mWidth, mHeight);
        }
        common(c);
        initPlugin();
    }

    private void initPlugin() {
        scalePlugin = new ScalePlugin(this, matrix);
    }

    /**
     * Rebuilds the matrix from scratch so the whole bitmap fits the view with its aspect ratio
     * kept and is centred along the other axis. Example: a 1000x500 bitmap in a 1080x1920 view has
     * ratio 2 > 0.5625, so it is scaled by 1.08 to 1080x540 and moved down (1920-540)/2 = 690.
     */
    private void initScaleTran() {
        //原素材 宽高比
        float bitWHR = bw * 1f / bh;
        //屏幕 宽高比
        float screenWHR = mWidth * 1f / mHeight;
        //重置
        matrix.reset();
        //缩放后的宽高
        float tempW, tempH;
        //开始平移位置
        float tempTranX, tempTranY;
        // The ratio comparison picks the side that limits the fit; equal ratios take the else
        // branch, where tempW works out to mWidth, so both sides are filled.
        if (bitWHR > screenWHR) {
            //图形的宽 大于 屏幕的宽（高是固定的）
            tempW = mWidth;
            tempH = bh * tempW / bw;
            scale = tempW / bw;
        } else {
            //图形的高 大于 屏幕的高（宽是固定的）
            tempH = mHeight;
            tempW = bw * tempH / bh;
            scale = tempH / bh;
        }

        //缩放到全屏计算缩放值
        matrix.postScale(scale, scale);

        //初始位移居中显示
        //tempW   缩放后的bitmap宽
        //mWidth   视图宽
        tempTranX = (mWidth - tempW) / 2;
        tempTranY = (mHeight - tempH) / 2;

        matrix.postTranslate(tempTranX, tempTranY);
    }

    /**
     * bw/bh must be read before initScaleTran uses them.
     */
    private void common(Context c) {
        //获取bw bh
        getBWH();

        //初始情况下显示铺满中心
        initScaleTran();

        //画笔
        createPaint();

        mDrawCanvas = new Canvas();
        mDrawCanvas.setBitmap(mDrawBitmap);
    }

    private void getBWH() {
        if (mDrawBitmap != null) {
            bw = mDrawBitmap.getWidth();
            bh = mDrawBitmap.getHeight();
        } else {
            bw = Myapp.getmSWidth();
            bh = Myapp.getmSHeight();
        }
    }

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

    public void setImgToCanvas(Bitmap bitmap) {
        UiUtil.clearBmp(mDrawBitmap);
        mDrawBitmap = bitmap;
        getBWH();
        initScaleTran();
        invalidate();
    }

    /*
     * 绘图
     */
    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(0xffaaaaaa);
        canvas.setMatrix(matrix);
        if (UiUtil.isBitmapNotNull(mDrawBitmap)) {
            canvas.drawBitmap(mDrawBitmap, 0, 0, mPaint);
        }

    }

    /**
     * Always returns true so the view keeps receiving the rest of the gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //点的个数
        int pc = event.getPointerCount();
        // With two or more pointers the event goes to ScalePlugin and isRateMode, a flag not
        // declared in this class, is set. It then blocks single-finger moves until the next
        // ACTION_DOWN, so the finger left after a pinch does not drag the image.
        if (pc == 1) {
            //单点==拖动图片
            drawMode(event, event.getX(), event.getY());
        } else {
            //多点==改变程序状态为改变比率的情况
            isRateMode = true;
            scalePlugin.scaleMode(event);
        }

        return true;
    }

    //单点拖动模式
    private boolean drawMode(MotionEvent event, float x, float y) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //按下时退出比率模式
                if (isRateMode) {
                    isRateMode = false;
                }
                touch_start(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!isRateMode) {
                    touch_move(x, y);
                }
                break;
        }
        return true;
    }

    //记录起始坐标点XY
    protected void touch_start(float x, float y) {
        startX = x;
        startY = y;

        invalidate();
    }

    //按移动距离平移图片，并更新起始坐标点
    protected void touch_move(float x, float y) {
        // Translation is the delta since the previous event, not since ACTION_DOWN: moving from
        // x=100 to 130 shifts the image by 30 and makes 130 the new start.
        moveX = x - startX;
        moveY = y - startY;
        startX = x;
        startY = y;

        //改变位置
        matrix.postTranslate(moveX, moveY);
        invalidate();
    }

    public void clear() {
        UiUtil.clearBmp(mDrawBitmap);
    }

    @Override
    public void pickColor(int color) {

    }
}
