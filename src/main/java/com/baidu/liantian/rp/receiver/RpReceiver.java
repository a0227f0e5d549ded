package com.baidu.liantian.rp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.baidu.liantian.crypto.RpManager;

/**
 * Receives the com.b.r.p report broadcast and asks RpManager for a sync.
 */
public class RpReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        RpManager.getInstance(context).sendSyncMessage();
    }
}
