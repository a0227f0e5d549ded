/*
 * Sets up the application process: it installs multidex before startup, stores the application
 * context and screen size in static fields, and pre-initialises analytics. The full start-up in
 * initRes (version name, ad SDK, recommendations, analytics and OCR token) runs here only once the
 * stored agreement flag is true; otherwise nothing in this class triggers it. Other classes read
 * the shared context, preferences and screen size statically, and these hold valid values only
 * after onCreate has run.
 */
package com.lorreza.ocr;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.support.multidex.MultiDex;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.lorreza.ocr.util.RecommendUtil;
import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.Iterator;

public class Myapp extends Application {
    /**
     * Default shared preferences, set in onCreate and null before it; onCreate reads the agreement
     * flag from them.
     */
    public static SharedPreferences mSettings;
    //同意协议
    public static final String AGREE_PROTOCO_KEY = "agree_protoco_key";
    public static final String COPY_TIME = "copy_time";               //copy 时间
    public static final String OCR_BASE_COUNT = "ocr_base_count";       //翻译次数
    public static final String OCR_BASE_TIME = "ocr_base_time";            //翻译时间
    public static String LOAD_AD_KEY1 = "load_ad_key1";
    public static String LOAD_AD_KEY2 = "load_ad_key2";
    public static String LOAD_AD_KEY3 = "load_ad_key3";
    public static String LOAD_AD_KEY4 = "load_ad_key4";
    /**
     * Application context stored in onCreate; getAppVersionName and the ad file paths depend on
     * it, so it is null until the application starts.
     */
    public static Context mContext = null;
    /**
     * Filled by initRes from getAppVersionName; stays empty if the user has not agreed or the
     * lookup fails.
     */
    public static String currVersion = "";
    /**
     * Screen size in pixels, measured once in onCreate; 0 until then and not updated afterwards,
     * for example on rotation.
     */
    private static int mSWidth = 0;
    private static int mSHeight = 0;

    public static int getmSWidth() {
        return mSWidth;
    }

    public static int getmSHeight() {
        return mSHeight;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed in attachBaseContext so classes in secondary dex files can be loaded before
        // onCreate touches them.
        MultiDex.install(base);
    }


    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
        // Measured first, so getmSWidth and getmSHeight return real values to anything started
        // later.
        getScreenWidthHeight();
        mSettings = PreferenceManager.getDefaultSharedPreferences(this);
        // Pre-initialisation only; the full analytics init waits in initRes until consent is
        // stored.
        UMConfigure.preInit(this, null, null);

        // The flag defaults to false, so on a fresh install initRes does not run from here.
        if (mSettings.getBoolean(AGREE_PROTOCO_KEY, false)) {
            initRes(this);
        }
    }


    public static void initRes(Context context) {
        // Reads mContext, so initRes must run after onCreate has stored it.
        currVersion = getAppVersionName();
        initDYAD(context);
        RecommendUtil.setRecommend();
        UMConfigure.init(context, null, null, UMConfigure.DEVICE_TYPE_PHONE, null);
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
        // Requests an OCR access token; both callbacks are empty, so success or failure is not
        // reported anywhere.
        OCR.getInstance(context).initAccessToken(new OnResultListener() {
            @Override
            public void onResult(Object o) {

            }

            @Override
            public void onError(OCRError ocrError) {

            }
        },context);

    }

    private static void initDYAD(Context context) {
        // With asyncInit set, the callback fires later and only logs the result; debug logging
        // follows BuildConfig.DEBUG.
        TTAdSdk.init(context,
                new TTAdConfig.Builder()
                        .appId("YOUR_PANGLE_APP_ID")
                        .useTextureView(true) //使用TextureView控件播放视频,默认为SurfaceView,当有SurfaceView冲突的场景，可以使用TextureView
                        .appName("文字识别王")
                        .titleBarTheme(1)
                        .allowShowNotify(false) //是否允许sdk展示通知栏提示
                        .allowShowPageWhenScreenLock(false) //是否在锁屏场景支持展示广告落地页
                        .debug(BuildConfig.DEBUG) //测试阶段打开，可以通过日志排查问题，上线时去除该调用
                        .directDownloadNetworkType()
                        .supportMultiProcess(true)
                        .asyncInit(true) //设置是否异步初始化TtAdSdk  默认为false非异步，true为异步初始化sdk
                        .build(),new TTAdSdk.InitCallback() {
                    @Override
                    public void success() {
                        Log.i("xcf", "-------success----"+TTAdSdk.isInitSuccess());
                    }

                    @Override
                    public void fail(int i, String s) {
                        Log.i("xcf", "-------fail----"+"i:"+i+"s:"+s  );
                    }

                });
    }


    /**
     * Returns the name of the running process whose pid equals this process's pid, or null when
     * context is null or no entry matches.
     */
    private static String getProcessName(Context context) { //获取当前进程名
        String processName = null;
        if (context != null) {
            ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
            Iterator<ActivityManager.RunningAppProcessInfo> i = am.getRunningAppProcesses().iterator();
            while (i.hasNext()) {
                ActivityManager.RunningAppProcessInfo info = i.next();
                if (info.pid == android.os.Process.myPid()) {
                    processName = info.processName;
                    break;
                }
            }
        }
        return processName;
    }

    public static String getAppVersionName() {
        String versionName = "";
        try {
            PackageManager pm = mContext.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(mContext.getPackageName(), 0);
            versionName = pi.versionName;
            // A null or empty version name gives ""; an exception during the lookup also leaves
            // "".
            if (versionName == null || versionName.length() <= 0) {
                return "";
            }
        } catch (Exception e) {

        }
        return versionName;
    }

    /**
     * 获得屏幕宽高像素
     */
    private void getScreenWidthHeight() {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display d = windowManager.getDefaultDisplay();
        // Pixel size of the default display as filled in by getMetrics, copied into the static
        // fields.
        d.getMetrics(dm);
        mSWidth = dm.widthPixels;
        mSHeight = dm.heightPixels;
    }
}
