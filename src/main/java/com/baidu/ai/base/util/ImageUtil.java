/*
 * Cropping of camera frames to the card frame.
 */
package com.baidu.ai.base.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class ImageUtil {
    /**
     * The part of the bitmap at (x, y) of the given size, transformed by the matrix. The region is
     * clipped to the bitmap; when nothing of it lies inside (e.g. the card frame was never laid
     * out), the whole bitmap is returned. Null for a null bitmap.
     */
    public static Bitmap createCropBitmap(Bitmap bitmap, int x, int y, int width, int height, Matrix matrix) {
        if (bitmap == null) {
            return null;
        }
        int left = Math.max(0, x);
        int top = Math.max(0, y);
        int right = Math.min(bitmap.getWidth(), x + width);
        int bottom = Math.min(bitmap.getHeight(), y + height);
        if (right <= left || bottom <= top) {
            return bitmap;
        }
        return Bitmap.createBitmap(bitmap, left, top, right - left, bottom - top, matrix, true);
    }
}
