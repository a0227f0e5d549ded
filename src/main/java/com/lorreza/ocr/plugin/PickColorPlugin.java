/*
 * Shows a small popup above a touch point on a DrawView and tints its image with the colour
 * sampled from a bitmap under the finger. The popup follows the finger on press and move, reports
 * each sampled colour through PickColorCallback, and is hidden when the finger lifts.
 * startPickColor shows the popup once at the starting point, and getColorMode is then fed every
 * touch event. The popup and its image view are static, so every instance shares and replaces the
 * same window.
 */
package com.lorreza.ocr.plugin;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.lorreza.ocr.R;
import com.lorreza.ocr.util.UiUtil;
import com.lorreza.ocr.view.DrawView;

public class PickColorPlugin {
    DrawView drawView;
    Context mContext;
    PickColorCallback callback;
    /**
     * Static, so the popup shown most recently by any instance is the one that later calls update
     * or dismiss.
     */
    private static PopupWindow getColorPopWindow;
    private static ImageView iv;

    int x;
    int y;
    int popSize;
    /**
     * Window position of the DrawView. showPickColorPopWindow fills it, and
     * updatePickColorPopWindow reuses it without reading it again.
     */
    private static int[] pVLocation = new int[2];

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    /**
     * x and y start at half the given width and height, so startPickColor first places the popup
     * at that centre; popSize is 120dp in pixels.
     */
    public PickColorPlugin(Context context, PickColorCallback callback, DrawView drawView, int mSWidth, int mSHeight) {
        this.mContext = context;
        this.callback = callback;
        this.drawView = drawView;
        this.x = mSWidth / 2;
        this.y = mSHeight / 2;
        this.popSize = UiUtil.dp2px(context, 120.0F);
    }

    public void startPickColor() {
        showPickColorPopWindow(mContext, drawView, x, y);
    }

    /**
     * ox/oy are view coordinates that place the popup, and tempx/tempy are bitmap coordinates to
     * sample. Values at or below 0 become 1 and values at or past the edge become edge minus one,
     * so on a 100-pixel-wide bitmap tempx -5 samples column 1 and tempx 100 samples column 99.
     */
    public void getColorMode(Bitmap mDrawBitmap, float ox, float oy, float tempx, float tempy, int action) {
        if (tempx <= 0) tempx = 1;
        if (tempx >= mDrawBitmap.getWidth()) tempx = mDrawBitmap.getWidth() - 1;

        if (tempy <= 0) tempy = 1;
        if (tempy >= mDrawBitmap.getHeight()) tempy = mDrawBitmap.getHeight() - 1;
        int color = mDrawBitmap.getPixel((int) tempx, (int) tempy);

        // Kept so getX/getY report the last touch point rather than the starting centre.
        this.x = (int) ox;
        this.y = (int) oy;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                updatePickColorPopWindow(mContext, drawView, (int) ox, (int) oy, color);
                if (callback != null)
                    callback.pickColor(color);
                break;
            case MotionEvent.ACTION_MOVE:
                updatePickColorPopWindow(mContext, drawView, (int) ox, (int) oy, color);
                if (callback != null)
                    callback.pickColor(color);
                break;
            // Lifting only hides the popup and sends no colour, so the colour reported last is the
            // one from the preceding press or move.
            case MotionEvent.ACTION_UP:
                dismissPickColorPopWindow();
                break;
        }
    }

    /**
     * Inflates a fresh layout on every call and dismisses any earlier popup before replacing the
     * static reference.
     */
    private void showPickColorPopWindow(Context context, DrawView paintView, int x, int y) {
        paintView.getLocationInWindow(pVLocation);
        View mView = LayoutInflater.from(context).inflate(R.layout.get_color_pop, null);

        iv = (ImageView) mView.findViewById(R.id.getcolor_color);
        dismissPickColorPopWindow();
        getColorPopWindow = new PopupWindow(mView, popSize, popSize, false);

        getColorPopWindow.setClippingEnabled(false);
        // A non-touchable popup lets touches reach the drawing view beneath it, so the drag keeps
        // feeding getColorMode.
        getColorPopWindow.setTouchable(false);

        // Centres the popup on x and puts its bottom edge at y. For example, with popSize 360, x
        // 500, y 300 and the view at window position (0,200), the popup is placed at (320,140).
        int i = x - getColorPopWindow.getWidth() / 2 + pVLocation[0];
        int j = y - getColorPopWindow.getHeight() + pVLocation[1];
        getColorPopWindow.showAtLocation(paintView, Gravity.NO_GRAVITY, i, j);
    }

    private void updatePickColorPopWindow(Context context, DrawView paintView, int x, int y, int color) {

        // Once dismissPickColorPopWindow has nulled the popup, the next press creates it again
        // through showPickColorPopWindow, which sets no tint; the colour filter is first applied
        // on the following call.
        if (getColorPopWindow != null) {
            int i = x - getColorPopWindow.getWidth() / 2 + pVLocation[0];
            int j = y - getColorPopWindow.getHeight() + pVLocation[1];

            iv.setColorFilter(color);

            if (getColorPopWindow.isShowing()) {
                // Width and height of -1 keep the popup's current size and only move it.
                getColorPopWindow.update(i, j, -1, -1);
            } else {
                getColorPopWindow.showAtLocation(paintView, Gravity.NO_GRAVITY, i, j);
            }
        } else {
            showPickColorPopWindow(context, paintView, x, y);
        }
    }

    /**
     * The reference is cleared only when the popup was showing, and the next update then builds a
     * new one.
     */
    public void dismissPickColorPopWindow() {
        if (getColorPopWindow != null && getColorPopWindow.isShowing()) {
            getColorPopWindow.dismiss();
            getColorPopWindow = null;
        }
    }

    public interface PickColorCallback {
        void pickColor(int color);
    }
}
