// Stand-in for the Pangle ad SDK full screen video ad (com.bytedance.sdk.openadsdk.TTFullScreenVideoAd):
// the stand-in never delivers one.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

public interface TTFullScreenVideoAd {

    interface FullScreenVideoAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onSkippedVideo();
    }

    void showFullScreenVideoAd(Activity activity, TTAdConstant.RitScenes scene, String scenes);

    void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener);
}
