package com.lorreza.ocr.util;

import android.graphics.PointF;
import android.view.MotionEvent;

/**
 * Geometry of a two-finger touch.
 */
public class MathUtil {

    /**
     * Distance between the first two pointers.
     */
    public static float spacing(MotionEvent event) {
        return (float) distance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
    }

    /**
     * Sets point to the middle of the first two pointers.
     */
    public static void midPoint(PointF point, MotionEvent event) {
        point.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
    }

    public static double distance(float x0, float y0, float x1, float y1) {
        return Math.hypot(x1 - x0, y1 - y0);
    }
}
