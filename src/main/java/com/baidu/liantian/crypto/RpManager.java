/*
 * Holds one process-wide RpHandler and posts numbered messages to it. registerReceiver2 registers
 * an RpReceiver on the application context for the action com.b.r.p and then posts message 5. The
 * other two methods post 7 and 2.
 */
package com.baidu.liantian.crypto;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Message;

import com.baidu.liantian.rp.handler.RpHandler;
import com.baidu.liantian.rp.receiver.RpReceiver;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public final class RpManager {
    private static Lock lock = new ReentrantLock();
    private static volatile RpManager rpManager = null;
    public RpHandler handler;

    private RpManager(Context context) {
        this.handler = new RpHandler(context);
    }

    /**
     * Double-checked locking: the volatile field lets the fast path see only a fully built
     * instance, and the lock stops two threads from building two. Only the first caller's Context
     * is kept.
     */
    public static RpManager getInstance(Context context) {
        if (rpManager != null) {
            return rpManager;
        }
        try {
            lock.lock();
            if (rpManager == null) {
                rpManager = new RpManager(context);
            }
            return rpManager;
        } finally {
            lock.unlock();
        }
    }

    public final void registerReceiver2() {
        // The receiver is created once and reused by later calls.
        if (handler.receiver == null) {
            handler.receiver = new RpReceiver();
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.b.r.p");
        handler.context.getApplicationContext().registerReceiver(handler.receiver, intentFilter);
        Message message = new Message();
        message.what = 5;
        handler.sendMessage(message);
    }

    public final void sendStopMessage() {
        Message message = new Message();
        message.what = 7;
        handler.sendMessage(message);
    }

    public final void sendSyncMessage() {
        Message message = new Message();
        message.what = 2;
        this.handler.sendMessage(message);
    }
}
