/*
 * Base for floating overlay windows that a finger can drag. A subclass sets moveView, touchView
 * and viewSize, and then calls initParams, which adds moveView to the WindowManager at (x,y) and
 * wires touchView. Drags move the window and call doOnMove, and a tap with no movement calls
 * doOnTouch. The class also owns the screen-capture VirtualDisplay and its ImageReader, which it
 * publishes to GBData.reader and rebuilds when a touch or set() finds the screen size changed.
 * screenW and screenH are static, so all instances share the last measured size.
 */
package com.lorreza.ocr.screenpick;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.lorreza.ocr.Myapp;
import com.lorreza.ocr.util.UiUtil;

public class BaseBean {
    WindowManager manager;
    LayoutInflater inflater;
    Context context;
    WindowManager.LayoutParams params;
    View moveView;
    View touchView;
    boolean haveRemove = false;
    float downX;
    float downY;
    float viewSize;
    float x;
    float y;
    int statusHeight;
    /**
     * Static and shared; each getScreenWidthHeight call overwrites them, and they serve as the
     * baseline for detecting a size change.
     */
    public static int screenW;
    public static int screenH;
    private MediaProjection mMediaProjection;
    private VirtualDisplay virtualDisplay;
    private ImageReader reader;
    float centerX;
    float centerY;

    /**
     * Only measures the screen and creates no virtual display; a subclass must call
     * setUpVirtualDisplay to make the first one.
     */
    public BaseBean(Context context, LayoutInflater inflater, WindowManager manager, int x,
                    int y, MediaProjection mMediaProjection) {
        this.mMediaProjection = mMediaProjection;
        this.context = context;
        this.inflater = inflater;
        this.manager = manager;
        this.x = x;
        this.y = y;
        statusHeight = UiUtil.getStatusBarHeight(context);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        display = wm.getDefaultDisplay();
        getScreenWidthHeight(false);
    }

    Display display;

    /**
     * With rebuildOnResize true, a size different from the stored one, for example 1080x2340
     * becoming 2340x1080 after rotation, rebuilds the capture display before the new size is
     * stored.
     */
    private void getScreenWidthHeight(boolean rebuildOnResize) {
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        int w = dm.widthPixels;
        int h = dm.heightPixels;

        if (rebuildOnResize) {
            if (w != screenW || h != screenH) {
                setUpVirtualDisplay();
            }
        }
        screenW = w;
        screenH = h;
    }

    /**
     * moveView, touchView, viewSize, x and y must be set before this call, because it wires the
     * drag listener and attaches moveView right away.
     */
    protected void initParams(boolean focusable) {
        params = new WindowManager.LayoutParams();
        params.gravity = Gravity.LEFT | Gravity.TOP;
        params.x = (int) x;
        params.y = (int) y;
        centerX = x + viewSize / 2;
        centerY = y + viewSize / 2;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        // When focusable is true the flags stay at their default, so the window can take focus,
        // for example for text input.
        if (!focusable) {
            params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        }
        params.format = PixelFormat.TRANSLUCENT;
        // Both overlay types draw over other apps and need the overlay permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        regTouch(touchView, moveView);
        manager.addView(moveView, params);
    }

    protected void regTouch(final View touchView, final View moveView) {
        if (touchView == null || moveView == null) return;

        touchView.setOnTouchListener(new View.OnTouchListener() {
            private float lastX;
            private float lastY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = lastX = event.getRawX();
                        downY = lastY = event.getRawY();
                        // Checks the size again on each press, so a rotation since the last touch
                        // rebuilds the capture before the next capture is read.
                        getScreenWidthHeight(true);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Movement since the previous event is added to x/y in raw screen pixels.
                        // In this handler doOnMove receives the top-left corner, whereas set()
                        // passes the centre.
                        float xDis = event.getRawX() - lastX;
                        float yDis = event.getRawY() - lastY;
                        x += xDis;
                        y += yDis;
                        params.x = (int) x;
                        params.y = (int) y;
                        manager.updateViewLayout(moveView, params);
                        lastX = event.getRawX();
                        lastY = event.getRawY();
                        doOnMove(x, y);
                        break;
                    case MotionEvent.ACTION_UP:
                        // A tap counts only when the lift point equals the press point exactly;
                        // any drift of one pixel is treated as a drag.
                        if (event.getRawX() == downX && event.getRawY() == downY) {
                            //执行点击事件，移动距离不足以执行移动事件
                            doOnTouch();
                        }
                        break;
                }
                return true;
            }
        });
    }

    /**
     * Clamps x to between -RADIUS and screenW and keeps y no higher than -RADIUS minus the status
     * bar. It then recomputes the centre, adding statusHeight to y, moves the window, and passes
     * that centre to doOnMove.
     */
    void set() {
        getScreenWidthHeight(true);
        if (x < -PathView.RADIUS) {
            x = -PathView.RADIUS;
        } else if (x > screenW) {
            x = screenW;
        }
        if (y < -PathView.RADIUS - UiUtil.getStatusBarHeight(Myapp.mContext)) {
            y = -PathView.RADIUS - UiUtil.getStatusBarHeight(Myapp.mContext);
        }
        centerX = x + viewSize / 2;
        centerY = y + viewSize / 2 + statusHeight;
        params.x = (int) x;
        params.y = (int) y;
        manager.updateViewLayout(moveView, params);
        doOnMove(centerX, centerY);
    }

    public void doOnMove(float x, float y) {

    }

    public void doOnTouch() {

    }


    /**
     * haveRemove makes repeated calls harmless, so the window is removed at most once.
     */
    public void removeView() {
        if (manager != null && moveView != null) {
            if (!haveRemove) {
                manager.removeView(moveView);
                haveRemove = true;
            }
        }

    }

    /**
     * Does nothing without a projection. The reader uses the real display size, including system
     * bars, and holds one image at a time.
     */
    protected void setUpVirtualDisplay() {
        if (mMediaProjection != null) {
            final DisplayMetrics metrics = new DisplayMetrics();
            display.getRealMetrics(metrics);
            @SuppressLint("WrongConstant") ImageReader imageReader = ImageReader.newInstance(metrics.widthPixels
                    , metrics.heightPixels, PixelFormat.RGBA_8888//此处必须和定义的格式RGBA_8888对应
                    , 1);
            // The display and reader of the earlier size are let go before new ones replace them.
            if (virtualDisplay != null) {
                virtualDisplay.release();
                reader.close();
            }
            // AUTO_MIRROR makes the virtual display copy the default screen into the reader's
            // surface.
            virtualDisplay = mMediaProjection.createVirtualDisplay("ScreenCapture",
                    metrics.widthPixels, metrics.heightPixels, metrics.densityDpi,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                    imageReader.getSurface(), null, null);
            reader = imageReader;
            // Published so capture code elsewhere always reads from the current reader.
            GBData.reader=imageReader;
        }

    }
}
