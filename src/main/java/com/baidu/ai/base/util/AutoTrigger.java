/*
 * The repeating timers of the scan screens: the automatic capture (BaseActivity) and the periodic
 * focus of cameras without continuous focus (CameraProxy1). Each task runs on its timer's own
 * thread; creating a timer replaces the one running before.
 */
package com.baidu.ai.base.util;

import java.util.Timer;
import java.util.TimerTask;

public class AutoTrigger {
    /** Milliseconds between two automatic captures (and before the first). */
    private static final long TAKE_PERIOD = 500;
    /** Milliseconds between two focus runs (and before the first). */
    private static final long FOCUS_PERIOD = 2000;

    private static Timer takeTimer;
    private static Timer focusTimer;

    public static synchronized void createAutoTakeTimerTask(Runnable task) {
        cancelAutoTakeTimer();
        takeTimer = schedule(task, TAKE_PERIOD);
    }

    public static synchronized void cancelAutoTakeTimer() {
        if (takeTimer != null) {
            takeTimer.cancel();
            takeTimer = null;
        }
    }

    public static synchronized void createAutoFocusTimerTask(Runnable task) {
        cancelAutoFocusTimer();
        focusTimer = schedule(task, FOCUS_PERIOD);
    }

    public static synchronized void cancelAutoFocusTimer() {
        if (focusTimer != null) {
            focusTimer.cancel();
            focusTimer = null;
        }
    }

    private static Timer schedule(final Runnable task, long period) {
        Timer timer = new Timer(true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                task.run();
            }
        }, period, period);
        return timer;
    }
}
