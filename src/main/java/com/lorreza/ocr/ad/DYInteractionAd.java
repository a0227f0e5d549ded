/*
 * Loads one full-screen video ad when AdCountControl allows it, choosing among three code ids at
 * random, and shows it as soon as the ad SDK reports the video cached. A failed load retries with
 * the next id in a fixed cycle, and the shown ad is kept in mTTAd until destroyAd drops it. Every
 * path casts the Context to Activity, so callers must pass an Activity.
 */
package com.lorreza.ocr.ad;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;

import java.util.Random;

public class DYInteractionAd {
    private TTFullScreenVideoAd mTTAd;
    /**
     * Counts load errors for this instance and is not reset between loads, so the retry limit is
     * shared by every loadAd call on the same object.
     */
    private int count = 0;


    /**
     * 加载广告
     */
    public void loadAd(final Context context) {
        if (AdCountControl.get().isLoadAd((Activity) context)) {
            // nextInt(3) yields 0, 1 or 2: 0 picks 950110308, 1 picks 950890521, and 2 keeps the
            // default 950110307, so each id is about equally likely.
            int i = new Random().nextInt(3);
            String codeid = "950110307";
            if (i == 0) {
                codeid = "950110308";
            } else if (i == 1) {
                codeid = "950890521";
            }
            loadAd(context, codeid);
        }


    }

    /**
     * Cycles the three ids from 950110307 to 950110308 to 950890521 and back; any other id maps to
     * 950110307, so a retry always asks for a different id.
     */
    private String getOtherId(String codeid) {
        if ("950110307".equals(codeid)) {
            return "950110308";
        } else if ("950110308".equals(codeid)) {
            return "950890521";
        } else {
            return "950110307";
        }
    }


    private void loadAd(final Context context, final String codeid) {
        TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(context);
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeid) //广告位id
                .setExpressViewAcceptedSize(500, 500)
                .setSupportDeepLink(true)
                .setOrientation(2)
                .setAdLoadType(TTAdLoadType.PRELOAD)//配置广告加载场景值:激励视频广告即开即投的使用场景建议使用TTAdLoadType.LOAD 预加载使用场景建议使用TTAdLoadType.PRELOAD
                .build();
        mTTAdNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {


            @Override
            public void onError(int code, String message) {
                Log.i("xcf", "--------onError--------" + "code:" + code + ",message:" + message);
                // On a fresh instance the first error raises count to 1 and retries with the next
                // id; a second error raises it to 2 and stops, so a load makes at most two
                // requests.
                count++;
                if (count < 2)
                    loadAd(context, getOtherId(codeid));
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                Log.i("xcf", "--------onFullScreenVideoAdLoad--------");
            }

            @Override
            public void onFullScreenVideoCached() {
                Log.i("xcf", "--------onFullScreenVideoCached--------");
            }

            @Override
            public void onFullScreenVideoCached(TTFullScreenVideoAd ttFullScreenVideoAd) {
                Log.i("xcf", "--------onFullScreenVideoCached--------" + "ttFullScreenVideoAd:" + ttFullScreenVideoAd);
                AdCountControl.get().getNetTime((Activity) context);
                bindAdListener(context, ttFullScreenVideoAd);
            }

        });
    }


    private void bindAdListener(final Context context, TTFullScreenVideoAd ad) {
        mTTAd = ad;
        // The ad is shown before its interaction listener is set; the listener methods below only
        // log.
        ad.showFullScreenVideoAd((Activity) context, TTAdConstant.RitScenes.GAME_GIFT_BONUS, null);

        ad.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {

            @Override
            public void onAdShow() {
                Log.i("xcf", "--------onAdShow--------");
            }

            @Override
            public void onAdVideoBarClick() {
                //广告被点击时的回调
                Log.i("xcf", "--------onAdVideoBarClick--------");
            }

            @Override
            public void onAdClose() {
                Log.i("xcf", "--------onAdClose--------");
            }

            @Override
            public void onVideoComplete() {

                Log.i("xcf", "--------onVideoComplete--------");

            }

            @Override
            public void onSkippedVideo() {
                Log.i("xcf", "--------onSkippedVideo--------");
            }
        });
    }

    /**
     * Only drops the reference to the last shown ad; nothing is called on the ad itself.
     */
    public void destroyAd() {
        if (mTTAd != null) {
            mTTAd = null;
        }

    }
}
