/*
 * Turns two-finger touch events into zoom and pan on a Matrix that belongs to the caller's
 * BaseDrawView, then redraws that view. A second finger going down records both finger positions,
 * their spacing and midpoint, and sets the view's isRateMode flag. Each move derives a scale ratio
 * from the change in spacing and a pan from the shift of the midpoint, and applies both to the
 * matrix. Finger positions from the previous move are kept in x0/y0/x1/y1 for the next comparison.
 */
package com.lorreza.ocr.plugin;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;

import com.lorreza.ocr.util.MathUtil;
import com.lorreza.ocr.view.BaseDrawView;

public class ScalePlugin {
    public float x0;
    public float x1;
    public float y0;
    public float y1;
    /**
     * Spacing at the last applied zoom step; each zoom is the ratio of new spacing to this value,
     * so steps compound on the matrix.
     */
    float oldDist = 1f;
    PointF mid = new PointF();
    public float scale = 1f;
    float tranX = 0;
    float tranY = 0;
    int xTranCount = 0;
    int yTranCount = 0;
    private BaseDrawView drawView;
    private Matrix matrix;

    public ScalePlugin(BaseDrawView drawView, Matrix matrix) {
        this.drawView = drawView;
        this.matrix = matrix;
    }

    /**
     * Move events read pointer index 1, so only events with two fingers down should be routed
     * here.
     */
    public void scaleMode(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_POINTER_DOWN:
                drawView.isRateMode = true;
                x0 = event.getX(0);
                y0 = event.getY(0);

                x1 = event.getX(1);
                y1 = event.getY(1);
                oldDist = MathUtil.spacing(event);
                MathUtil.midPoint(mid, event);
                break;
            case MotionEvent.ACTION_MOVE:
                float tempX0 = event.getX(0);
                float tempY0 = event.getY(0);
                float tempX1 = event.getX(1);
                float tempY1 = event.getY(1);
                double tempRate1 = MathUtil.distance(tempX0, tempY0, tempX1, tempY1);
                double rate1 = MathUtil.distance(x0, y0, x1, y1);
                // Spacing changes of 4 pixels or less leave scale at 1. oldDist is updated only
                // when a zoom applies, so small changes add up: with oldDist 200, moves to 203 and
                // then 208 give no zoom and then 208/200 = 1.04.
                double tempRate = tempRate1 - rate1;
                if (Math.abs(tempRate) > 4) {
                    float newDist = MathUtil.spacing(event);
                    scale = newDist / oldDist;
                    oldDist = newDist;
                } else {
                    scale = 1f;
                }

                // The product is positive only when both fingers moved the same way along x, which
                // is read as a pan by the midpoint shift. Opposite motion, as in a pinch, gives no
                // pan; the counters track the net pan direction.
                float xTransF = (tempX0 - x0) * (tempX1 - x1);
                if (xTransF > 0) {
                    float midX = (tempX0 + tempX1) / 2;
                    if (midX > mid.x) {
                        tranX = midX - mid.x;
                        xTranCount++;
                    } else {
                        tranX = midX - mid.x;
                        xTranCount--;
                    }
                    // The midpoint only moves while panning, so zoom pivots on the last panned
                    // midpoint or on the one recorded at finger-down.
                    mid.x = midX;
                } else {
                    tranX = 0;
                }

                float yTransF = (tempY0 - y0) * (tempY1 - y1);
                if (yTransF > 0) {
                    float midY = (tempY0 + tempY1) / 2;
                    if (midY > mid.y) {
                        tranY = midY - mid.y;
                        yTranCount++;
                    } else {
                        tranY = midY - mid.y;
                        yTranCount--;
                    }

                    mid.y = midY;
                } else {
                    tranY = 0;
                }
                // Stored after both checks so the next move compares against this event.
                x0 = tempX0;
                x1 = tempX1;
                y0 = tempY0;
                y1 = tempY1;

                // mapRadius(1) gives the current zoom of the matrix. Zooming out is refused below
                // 0.1 and zooming in above 800, but the pan below is still applied.
                if ((matrix.mapRadius(1) <= 0.1 && scale < 1) || (matrix.mapRadius(1) >= 800 && scale > 1)) {
                } else
                    matrix.postScale(scale, scale, mid.x, mid.y);
                matrix.postTranslate(tranX, tranY);
                drawView.invalidate();
                break;
            // Lifting does nothing here; isRateMode is not reset by this class.
            case MotionEvent.ACTION_UP:
                break;
        }
    }
}
