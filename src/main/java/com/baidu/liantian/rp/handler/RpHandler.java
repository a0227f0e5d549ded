/*
 * Handles report steps on the main looper: messages 5 and 2 only write a debug trace, and 7
 * unregisters the receiver stored in the public receiver field. The receiver must be registered on
 * the application context, because that is where 7 removes it.
 */
package com.baidu.liantian.rp.handler;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.baidu.liantian.DebugLog;
import com.baidu.liantian.rp.receiver.RpReceiver;

/**
 * Runs the report steps on the main looper: 5 after the receiver is registered, 2 sync, 7 stop
 * (unregisters the receiver).
 */
public class RpHandler extends Handler {
    public Context context;
    public RpReceiver receiver;

    public RpHandler(Context context) {
        super(Looper.getMainLooper());
        this.context = context;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 5:
            case 2:
                DebugLog.log();
                break;
            case 7:
                if (receiver != null) {
                    context.getApplicationContext().unregisterReceiver(receiver);
                    // Cleared so that a second 7 skips the call, since unregistering the same
                    // receiver twice throws.
                    receiver = null;
                }
                break;
            default:
                break;
        }
    }
}
