/*
 * Requests a splash-screen ad sized to the full display, places its view in the caller's
 * container, and moves on to MainActivity when the ad is skipped, runs out of time, or cannot be
 * attached. The first code id comes from the parity of the current time, and an error or timeout
 * retries with the other id, limited by the static count. On a successful load it hides the
 * caller's skip view and stops its pending countdown, so from then on leaving the screen depends
 * on the ad's callbacks.
 */
package com.lorreza.ocr.ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.lorreza.ocr.ui.MainActivity;
import com.lorreza.ocr.ui.StartActivity;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTSplashAd;

public class DYSplashAd {
    /**
     * Shared by every splash load in the process and only ever incremented here, so onError and
     * onTimeout together allow one retry in total.
     */
    public static int count = 0;

    public static void loadSplashAd(final Context context, final ViewGroup adContainer, final TextView skipContainer, final Handler mHandler) {
        if (AdCountControl.get().isLoadAd((Activity) context)) {
            String CODE = "887790773"; //开屏广告位id
            // An odd millisecond timestamp picks 887790775 and an even one keeps 887790773; for
            // example, a time ending in 1001 gives 887790775.
            if (System.currentTimeMillis() % 2 == 1) {
                CODE = "887790775";
            }
            loadSplashAd(context, adContainer, skipContainer, mHandler, CODE);
        }
    }

    /**
     * Swaps between the two splash ids; any other id maps to 887790773.
     */
    private static String getOtherId(String codeid) {
        if ("887790773".equals(codeid)) {
            return "887790775";
        } else {
            return "887790773";
        }
    }

    public static void loadSplashAd(final Context context, final ViewGroup adContainer, final TextView skipContainer, final Handler mHandler, final String codeId) {

        //获取屏幕宽高（直接获取的是非精确尺寸）
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display d = windowManager.getDefaultDisplay();
        d.getMetrics(dm);
        // The display size in pixels becomes the accepted image size, so the request asks for a
        // creative matching the whole screen.
        int mSWidth = dm.widthPixels;
        int mSHeight = dm.heightPixels;


        //step2:创建TTAdNative对象,用于调用广告请求接口
        //step3:创建开屏广告请求参数AdSlot,具体参数含义参考文档
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(mSWidth, mSHeight)
                .build();
        //step4:请求广告，调用开屏广告异步请求接口，对请求回调的广告作渲染处理
        TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(context);
        // The final 3500 argument is the load timeout in milliseconds, after which the SDK reports
        // onTimeout instead of onSplashAdLoad.
        mTTAdNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {


            @Override
            public void onError(int i, final String message) {
                Log.d("xcf", "onError:" + message + ",i" + i);

                if (count < 1) {
                    count++;
                    loadSplashAd(context, adContainer, skipContainer, mHandler, getOtherId(codeId));
                }

            }

            @Override
            public void onTimeout() {
                Log.d("xcf", "onTimeout");

                if (count < 1) {
                    count++;
                    loadSplashAd(context, adContainer, skipContainer, mHandler, getOtherId(codeId));
                }
            }

            @Override
            public void onSplashAdLoad(TTSplashAd ad) {
                Log.d("xcf", "开屏广告请求成功");
                if (ad == null) {
                    return;
                }
                // Runs only for a non-null ad; a null ad returns early and leaves the caller's
                // skip view and countdown untouched.
                AdCountControl.get().getNetTime((Activity)context);
                //获取SplashView
                skipContainer.setVisibility(View.INVISIBLE);
                // Cancels the caller's pending countdown tick so it cannot run while the ad is on
                // screen.
                mHandler.removeMessages(StartActivity.COUNT_KEY);
                final View view = ad.getSplashView();
                //把SplashView 添加到ViewGroup中,注意开屏广告view：width >=70%屏幕宽；height >=50%屏幕高
                if (view != null && adContainer != null && !((Activity) context).isFinishing()) {
                    adContainer.removeAllViews();
                    adContainer.addView(view);
                } else {
                    startCheckActivity((Activity) context);
                }
                //设置SplashView的交互监听器
                ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        Log.d("xcf", "onAdClicked");
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        Log.d("xcf", "onAdShow");
                    }

                    @Override
                    public void onAdSkip() {
                        Log.d("xcf", "onAdSkip");
                        startCheckActivity((Activity) context);
                    }

                    @Override
                    public void onAdTimeOver() {
                        Log.d("xcf", "onAdTimeOver");
                        startCheckActivity((Activity) context);
                    }
                });

            }


        }, 3500);

    }

    /**
     * Opens MainActivity and finishes the splash activity so Back does not return to it; it is
     * reached from the attach check, onAdSkip and onAdTimeOver.
     */
    private static void startCheckActivity(Activity activity) {
        Intent intent = new Intent(activity, MainActivity.class);
        activity.startActivity(intent);
        activity.finish();
    }

}
