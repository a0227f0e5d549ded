// Stand-in for the Pangle ad SDK manager (com.bytedance.sdk.openadsdk.TTAdManager): hands out the
// no-ad loader.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative();
    }
}
