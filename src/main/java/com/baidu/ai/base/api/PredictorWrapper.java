/*
 * Wraps the native bank card quality engine. The caller checks the license first, then loads the
 * model; processQualitybankid scores one frame and uninit releases the engine. The engine methods
 * are synchronized on the wrapper, so release waits for any frame in progress.
 */
package com.baidu.ai.base.api;

import android.app.Activity;
import android.util.Log;

import com.baidu.vis.qualitybankid.QualityResponse;
import com.baidu.vis.qualitybankid.QualitybankidEngine;
import com.baidu.vis.unified.license.AndroidLicenser;

public class PredictorWrapper {
    private static final String TAG = "bank_card_tag";
    private QualitybankidEngine qualitybankidEngine = null;
    /**
     * Not synchronized. Returns true only when authFromFile reports SUCCESS, and logs the
     * licenser's message either way.
     */
    public boolean initLicense(Activity activity, String apiKey) {
        AndroidLicenser.getInstance().authGetLocalInfo(activity, 46);
        AndroidLicenser.ErrorCode e = AndroidLicenser.getInstance().authFromFile(activity, apiKey, "idl_license_ocr", false, 46);

        Log.e(TAG, "init license error code:" + AndroidLicenser.getInstance().getErrorMsg(46));
        return e == AndroidLicenser.ErrorCode.SUCCESS;
    }
    /**
     * The engine is created once and reused on later calls. The result is true only when
     * initFromAssets returns 0; any exception gives false.
     */
    public synchronized boolean initModel(Activity activity) {
        boolean result = true;
        try {
            if (qualitybankidEngine == null) {
                qualitybankidEngine = new QualitybankidEngine();
            }
            QualitybankidEngine.setLogger(QualitybankidEngine.LOG_TRACE, "", true);
            int e = qualitybankidEngine.initFromAssets(activity);
            Log.e(TAG, "init model error code：" + e + "");
            result =  e == 0;
        } catch (Exception ex) {
            ex.printStackTrace();
            result = false; // 初始化失败
        }
        return result;
    }
    /**
     * Returns null when no engine exists, after uninit, or when the engine throws; callers treat
     * null as no judgement for the frame.
     */
    public synchronized QualityResponse processQualitybankid(byte[] imgdata, int pxfmt, int width, int height, int flag) {
        Log.e(TAG, "engine == null:" + (qualitybankidEngine != null) + "");
        QualityResponse response = null;
        if (qualitybankidEngine != null) {
            try {
                Log.e(TAG, "before process....");
                response = qualitybankidEngine.processQualitybankid(imgdata, pxfmt, width, height, flag);
                Log.e(TAG, "after process....");
            }  catch (Exception e) {
                e.printStackTrace();
            }
        }
        return response;
    }
    public synchronized void uninit() {
        if (qualitybankidEngine!=null) {
            Log.e(TAG, "before uninit....");
            qualitybankidEngine.uninit();
            Log.e(TAG, "after uninit....");
            // Clearing the field makes later process calls return null and makes a second uninit do
            // nothing.
            qualitybankidEngine = null;
        }
    }

}
