package com.baidu.liantian.crypto;

import android.util.Log;

/**
 * Records that a crypto call failed, with the place it failed in.
 */
public final class ErrorLog {
    private static final String TAG = "liantian";

    public static void log() {
        StackTraceElement caller = new Throwable().getStackTrace()[1];
        Log.w(TAG, "failed in " + caller);
    }
}
