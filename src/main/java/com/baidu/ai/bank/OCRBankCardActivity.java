/*
 * Runs the automatic bank card scan. A background thread loads a license and the bank card quality
 * model, and each camera frame is then judged by that model. The first frame that passes every
 * check becomes the result; a failing frame shows a hint in the bottom tip. A take-photo listener,
 * installed only when none exists, switches to OCRBankCardTakePhotoActivity for manual capture.
 * The model wrapper is shared by the loader thread, frame processing and onDestroy.
 */
package com.baidu.ai.bank;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.baidu.ai.base.R;
import com.baidu.ai.base.activity.BankCardActivity;
import com.baidu.ai.base.api.BaiduOCR;
import com.baidu.ai.base.api.PredictorWrapper;
import com.baidu.ai.base.listener.Detect2TakePhotoListener;
import com.baidu.ai.base.util.LogUtil;
import com.baidu.vis.qualitybankid.QualityResponse;
import com.baidu.vis.qualitybankid.QualitybankidEngine;

import java.nio.ByteBuffer;

public class OCRBankCardActivity extends BankCardActivity {
    /**
     * Stays null until the loader thread creates it, so onPictureProcess ignores any frame that
     * arrives earlier.
     */
    private PredictorWrapper predictorWrapper = null;
    @Override
    protected void initMode() {
        // load license and model in background
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                String key = parameter.getBankCardKey();
                // With an empty key no wrapper is created, so every later frame is skipped.
                if (TextUtils.isEmpty(key)) {
                    LogUtil.error("bank quality apikey is null");
                } else {
                    if (predictorWrapper == null) {
                        predictorWrapper = new PredictorWrapper();
                    }
                    // The model loads only after the license succeeds. If either step fails, the
                    // wrapper has no engine, processQualitybankid returns null and frames produce
                    // no hint.
                    if (predictorWrapper.initLicense(OCRBankCardActivity.this, key)) {
                        boolean loaded = predictorWrapper.initModel(OCRBankCardActivity.this);
                        // A screen destroyed while the model loaded has already passed its
                        // release in onDestroy, so the model is released here.
                        if (isDestroyed()) {
                            predictorWrapper.uninit();
                        }
                        if (!loaded) {
                            return;
                        }
                    }
                }
            }
        });
        thread.start();

    }
    @Override
    protected void onDispatchCreate(@Nullable Bundle savedInstanceState) {
        super.onDispatchCreate(savedInstanceState);
        if (detect2TakePhotoListener == null) {
            detect2TakePhotoListener = new Detect2TakePhotoListener() {
                @Override
                public void detect2TakePhoto() {
                    try {
                        // The bank card key and noEdit come from the current parameter.
                        // take_picture_type is 1 here, where OCRManager sends 0, and noInput is
                        // forced to 1. finish() then closes this screen so capture continues only
                        // in the new activity.
                        Intent intent = new Intent(mContext, OCRBankCardTakePhotoActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString(BaiduOCR.BANKCARD_KEY, parameter.getBankCardKey());
                        bundle.putInt("take_picture_type",1);
                        bundle.putInt("mask_type",3);
                        bundle.putInt(BaiduOCR.OCR_NO_INPUT,1);
                        bundle.putInt(BaiduOCR.OCR_NO_EDIT,parameter.getNoEdit());
                        intent.putExtra("extra", bundle);

                        startActivity(intent);
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
        }
    }
    @Override
    protected View getCustomizedTopView() {
        return View.inflate(mContext, R.layout.bank_top_bar_views, null);
    }
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initMode();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != predictorWrapper) {
            // uninit is synchronized on the wrapper like processQualitybankid, so it waits for a
            // frame still being scored.
            predictorWrapper.uninit();
        }
    }

    @Override
    protected synchronized void onPictureProcess(Bitmap resultBitmap, Bitmap originBitmap, boolean triggerManul) {
        if (null != predictorWrapper) {
            // Once a frame is accepted, later frames return here; being synchronized, two frames
            // are never judged at once.
            if (collectFinishFlag) {
                return;
            }
            try {
                String tip = "";
                // The engine receives the raw pixels in the bitmap's own layout, sized by
                // getByteCount, along with width and height.
                int count = resultBitmap.getByteCount();
                ByteBuffer buffer = ByteBuffer.allocate(count);
                resultBitmap.copyPixelsToBuffer(buffer);
                QualityResponse qualityResponse = predictorWrapper.processQualitybankid(buffer.array(),
                        QualitybankidEngine.PIX_RGBA, resultBitmap.getWidth(),
                        resultBitmap.getHeight(), 0);

                // Null means the engine was missing or threw; the frame is dropped and the hint is
                // left unchanged.
                if (qualityResponse != null) {
                    float error_int_threhold = 0.8f;
                    float error_clear_threhold = 0.8f;
                    float error_cover_threhold = 0.8f;
                    float error_side_ratio = 0.5f;

                    // shoelace formula: area of the detected card quadrilateral
                    float v1 = qualityResponse.coords[0] * qualityResponse.coords[3] +
                            qualityResponse.coords[2] * qualityResponse.coords[5] +
                            qualityResponse.coords[4] * qualityResponse.coords[7] +
                            qualityResponse.coords[6] * qualityResponse.coords[1];
                    float v2 = qualityResponse.coords[0] * qualityResponse.coords[7] +
                            qualityResponse.coords[2] * qualityResponse.coords[1] +
                            qualityResponse.coords[4] * qualityResponse.coords[3] +
                            qualityResponse.coords[6] * qualityResponse.coords[5];
                    // Example: corners (0,0), (100,0), (100,50), (0,50) give v1 = 10000 and v2 =
                    // 0, so the area is 5000.
                    v1 = v1 - v2;
                    v1 = v1 * 0.5f;
                    if (v1 < 0)
                        v1 = -v1;
                    // The first failing check picks the hint, in this order: types must be 6,
                    // clarity at least 0.8, card area at least half the bitmap, then integrity and
                    // cover at least 0.8. For a 200x100 bitmap the area limit is 10000, so the
                    // 5000 card above gets the alignment hint.
                    if (qualityResponse.types != 6) {
                        tip = "请将银行卡移入框内";
                    } else if (qualityResponse.clearConfidence < error_clear_threhold) {
                        tip = "对准焦点，避免出现模糊";
                    } else if (v1 < resultBitmap.getHeight() * resultBitmap.getWidth() * error_side_ratio) {
                        tip = "请将银行卡边缘对齐扫描框";
                    } else if (qualityResponse.intConfidence < error_int_threhold || qualityResponse.coverConfidence < error_cover_threhold) {
                        tip = "请将银行卡边缘对齐扫描框";
                    } else {
                        // The flag is set before the callback, so frames queued behind this one
                        // return early; tip stays empty and clears the hint.
                        collectFinishFlag = true;
                        frontOrigin = originBitmap;
                        frontBitmap = resultBitmap;
                        callBackResult();
                    }
                    setTextOnUiThread(tip);
                    Log.e("bank-tag", "response.types:" + qualityResponse.types);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}
