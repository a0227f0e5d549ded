/*
 * Bitmap encodings of the scan results handed to OCRManager.
 */
package com.baidu.ai.base.util;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public class BitmapUtils {
    /**
     * The bitmap as a JPEG of the given quality (0-100), base64 encoded without line breaks; null
     * for a null bitmap.
     */
    public static String bitmapToJpegBase64(Bitmap bitmap, int quality) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
