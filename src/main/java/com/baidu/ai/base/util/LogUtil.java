/*
 * Error log of the card-scanning library (logcat tag "OCR" unless one is given).
 */
package com.baidu.ai.base.util;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "OCR";

    public static void error(String msg) {
        Log.e(TAG, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
