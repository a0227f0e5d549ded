/*
 * Log of the scan screens (logcat tag "OCR-UI" unless one is given).
 */
package com.baidu.ai.base.util;

import android.util.Log;

public class UILog {
    private static final String TAG = "OCR-UI";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }
}
