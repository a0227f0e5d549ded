/*
 * Loads a rewarded video ad, shows it as soon as it is loaded, and calls the caller's
 * VideoAdCallback.doAfterClose when the viewer earns the unlock or the load fails. Two entry
 * points choose the code id: one rotates through CODE_IDS using a counter saved in shared
 * settings, the other picks between two ids by clock parity. The static flags record whether the
 * video finished or a reward arrived, so onAdClose can choose between the callback and a failure
 * toast.
 */
package com.lorreza.ocr.ad;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.lorreza.ocr.Myapp;
import com.lorreza.ocr.minterface.VideoAdCallback;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

public class DYVideoAdUtil {

    /**
     * Replaced on every successful load, so only the most recent ad is held.
     */
    private static TTRewardVideoAd mttRewardVideoAd;
    private static final String [] CODE_IDS = {"948779858",
            "948779859",
            "948779860",
            "948779861",
            "950111135"};

    /**
     * Static flags shared by all loads; every load resets them, so no ad sees an earlier ad's.
     */
    private static boolean isComplete = false;
    private static boolean isRewardArrived = false;

    public static void loadVideoAd1(final Context context, final VideoAdCallback callback , Handler mHandler) {
        // The saved index advances by one per call and wraps to 0 once it reaches the array
        // length: a stored 4 uses 950111135 and saves 5, then the next call sees 5, resets to 0
        // and saves 1.
        int pos=  Myapp.mSettings.getInt("video_pos",0);
        if(pos>=CODE_IDS.length){
            pos = 0;
        }
        loadVideoAd(context, callback,CODE_IDS[pos],mHandler);
        // The next index is saved after the request starts, and apply writes it asynchronously;
        // the saved value may equal CODE_IDS.length, which the check above resets on the next
        // call.
        Myapp.mSettings.edit().putInt("video_pos",pos+1).apply();
    }

    public static void loadVideoAd(final Context context, final VideoAdCallback callback) {
        String codeId = "946348714";
        // An even millisecond timestamp picks 946348717 and an odd one keeps 946348714.
        if ((System.currentTimeMillis() % 2 == 0)){
            codeId = "946348717";
        }

        loadVideoAd(context,callback,codeId,new Handler());
    }

    public static void loadVideoAd(final Context context, final VideoAdCallback callback, String codeId, Handler mHandler) {
        isComplete = false;
        isRewardArrived = false;

        //step2:创建TTAdNative对象,用于调用广告请求接口
        TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(context);
        //step3:创建AdSlot对象,用于传递广告请求参数
        final AdSlot adSlot = new AdSlot.Builder()
                //广告位id
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                //模板广告需要设置期望个性化模板广告的大小,单位dp,激励视频场景，只要设置的值大于0即可
                .setExpressViewAcceptedSize(500,500)
                //用户id,非必传
                .setUserID("user123")
                //上下文,非必传
                .setMediaExtra("media_extra")
                //设置激励视频方向
                .setOrientation(1)
                .build();
        //step4:请求广告，对请求回调的广告作渲染处理
        mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {


            @Override
            public void onError(int i, String s) {
                Log.i("xcf","-----------onError------------"+"s:"+s);
                // A load error still calls doAfterClose, so the caller goes on as if the ad had
                // been watched and closed.
                callback.doAfterClose();
            }

            @Override
            public void onRewardVideoCached() {

            }

            @Override
            public void onRewardVideoCached(TTRewardVideoAd ttRewardVideoAd) {

            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ttRewardVideoAd) {

                mttRewardVideoAd = ttRewardVideoAd;
                mttRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {

                    @Override
                    public void onAdShow() {

                    }

                    @Override
                    public void onAdVideoBarClick() {

                    }

                    /**
                     *
                     *是否未观看完就关闭广告，如果没有点击领取奖励，也就无法获取奖励 并且不会回调onRewardVerify方法，
                     * onRewardArrived判断是否rewardItem有效,奖励是否发放，rewardVerify是服务端校验，出现某些问题，rewardVerify校验失败，
                     *  api通过onRewardArrived回调告诉下游轮子奖励发送，若验证不一直，则视为无效，不发放奖励。
                     *
                     */
                    @Override
                    public void onAdClose() {
                        Log.i("xcf","-----------onAdClose------------"+"isComplete:"+isComplete);
                        // When the video completed, onVideoComplete has already called the
                        // callback, so closing adds nothing; otherwise a true value from
                        // onRewardArrived still unlocks, and anything else shows the failure
                        // toast.
                        if(!isComplete){
                            if(isRewardArrived){
                                callback.doAfterClose();
                            }else {
                                Toast.makeText(context,"未完整观看视频，解锁失败",Toast.LENGTH_SHORT).show();
                            }

                        }
                    }

                    @Override
                    public void onSkippedVideo() {
                        Log.i("xcf","-----------onSkippedVideo------------");
                    }

                    @Override
                    public void onVideoComplete() {
                        Log.i("xcf","-----------onVideoComplete------------");
                        // Setting isComplete here lets onAdClose and onVideoError see that the
                        // callback has already run.
                        isComplete = true;
                        callback.doAfterClose();
                    }

                    @Override
                    public void onVideoError() {
                        Log.i("xcf","-----------onVideoError------------");
                        // An error after completion, or one that onAdClose would follow with the
                        // reward, calls the callback only this once.
                        if (!isComplete) {
                            isComplete = true;
                            callback.doAfterClose();
                        }
                    }

                    @Override
                    public void onRewardVerify(boolean b, int i, String s, int i1, String s1) {

                    }

                    @Override
                    public void onRewardArrived(boolean b, int i, Bundle bundle) {
                        // The latest onRewardArrived value wins; a false arriving after a true
                        // would make onAdClose show the toast.
                        isRewardArrived = b;
                        Log.i("xcf","---onRewardArrived--"+"b:"+b);
                    }
                });
                // The ad is shown right after its listener is set, so no callback is missed;
                // context must be an Activity for this cast.
                if (mttRewardVideoAd != null) {
                    mttRewardVideoAd.showRewardVideoAd((Activity) context);
                }
            }


        });
    }
}
