package com.baidu.liantian;

import android.util.Log;

/**
 * Debug trace of the crypto library: logs the calling place.
 */
public final class DebugLog {
    private static final String TAG = "liantian";

    public static void log() {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            StackTraceElement caller = new Throwable().getStackTrace()[1];
            Log.d(TAG, caller.toString());
        }
    }
}
