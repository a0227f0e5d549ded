/*
 * Runs ID card capture for one or both sides and hands the photos to OCRManager as Base64 JPEG
 * strings. The base activity calls onPictureProcess with a cropped and an original bitmap. The
 * mask type from the parameter decides whether the front, the back or both are wanted. The shared
 * atomic state mIDCardState moves from a START value to a LOADING value, so repeated frames are
 * ignored. A lazily built dismiss listener reads the stored bitmaps when a dialog closes, and
 * either moves on to the back side or builds the result map and finishes.
 */
package com.baidu.ai.idcard;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.baidu.ai.base.activity.IDcardCardActivity;
import com.baidu.ai.base.api.OCRManager;
import com.baidu.ai.base.listener.DialogDismissListener;
import com.baidu.ai.base.util.BitmapUtils;

import java.util.HashMap;

public class OCRIDCardTakePhotoUIActivity extends IDcardCardActivity {

    private boolean frontFlag = true;
    private boolean backFlag = true;
    private Bitmap frontBitmap;// 正面bitMap
    private Bitmap backBitmap;// 反面bitMap
    private Bitmap frontOrigin; // 正面原图
    private Bitmap backOrigin; // 反面原图

    @Override
    protected void onDispatchCreate(@Nullable Bundle savedInstanceState) {
        super.onDispatchCreate(savedInstanceState);
    }

    @Override
    protected void initMode() {
        // TODO 暂无需实现
    }

    @Override
    protected View getCustomizedTopView() {
        // The top bar layout is inflated with no parent, so the base activity decides where to
        // attach it.
        return View.inflate(mContext, com.baidu.ai.base.R.layout.idcard_top_bar_views, null);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected synchronized void onPictureProcess(final Bitmap cropBitmap, final Bitmap originBitmap, boolean isManual) {
        if (getParameter().getType() == 1 || isManual) {
            // While either side is loading, further frames are dropped, so each side keeps the
            // first pair taken in its START state.
            if (mIDCardState.get() == IDCARD_STATE_FRONT_LOADING || mIDCardState.get() == IDCARD_STATE_BACK_LOADING) {
                return;
            }
            // Mask type 1 collects the front only, 2 the back only, and 0 both, front first; a
            // frame whose state does not fit its mask type stores nothing and changes no state.
            if (parameter.getMaskType() == 1 && mIDCardState.get() == IDCARD_STATE_FRONT_START) {
                frontBitmap = cropBitmap;
                frontOrigin = originBitmap;
                startLoadingWithDelay(200);
                finishLoadingWithDelay(500);
                // With mask 0, a frame in FRONT_START stores the front pair and leaves the state
                // at FRONT_LOADING; the back branch stays closed until the listener sets
                // BACK_START.
                mIDCardState.set(IDCARD_STATE_FRONT_LOADING);
            } else if (parameter.getMaskType() == 2 && mIDCardState.get() == IDCARD_STATE_BACK_START) {
                backBitmap = cropBitmap;
                backOrigin = originBitmap;
                startLoadingWithDelay(200);
                finishLoadingWithDelay(500);
                mIDCardState.set(IDCARD_STATE_BACK_LOADING);
            } else if (parameter.getMaskType() == 0 && mIDCardState.get() == IDCARD_STATE_FRONT_START) {
                frontBitmap = cropBitmap;
                frontOrigin = originBitmap;
                startLoadingWithDelay(200);
                finishLoadingWithDelay(500);
                mIDCardState.set(IDCARD_STATE_FRONT_LOADING);
            } else if (parameter.getMaskType() == 0 && mIDCardState.get() == IDCARD_STATE_BACK_START) {
                backBitmap = cropBitmap;
                backOrigin = originBitmap;
                startLoadingWithDelay(200);
                finishLoadingWithDelay(500);
                mIDCardState.set(IDCARD_STATE_BACK_LOADING);
            }
            // The listener is built once and reused; it reads the bitmap fields when it runs, not
            // when it was created, so it sees the most recently stored pair.
            dismissListener = dismissListener == null ? new DialogDismissListener() {
                public void onFrontDialogDismiss() {
                    if (parameter.getMaskType() == 1) {
                        String frontImage = BitmapUtils.bitmapToJpegBase64(frontBitmap, 100);
                        String frontOriginImage = BitmapUtils.bitmapToJpegBase64(frontOrigin, 100);
                        HashMap<String, String> result = new HashMap<>();
                        result.put("retCode", "0");
                        result.put("retMsg", "采集成功");
                        result.put("frontImage", frontImage);
                        result.put("frontOrigin", frontOriginImage);
                        OCRManager.getInstance().onResult(result, null);
                        finish();
                    } else if (parameter.getMaskType() == 0) {
                        // With both sides wanted, the front callback only reopens capture for the
                        // back, and no result is sent yet.
                        mIDCardState.set(IDCARD_STATE_BACK_START);
                    }
                }

                public void onBackDialogDismiss() {
                    if (parameter.getMaskType() == 2) {
                        String backImage = BitmapUtils.bitmapToJpegBase64(backBitmap, 100);
                        String backOriginImage = BitmapUtils.bitmapToJpegBase64(backOrigin, 100);
                        HashMap<String, String> result = new HashMap<>();
                        result.put("retCode", "0");
                        result.put("retMsg", "采集成功");
                        result.put("backImage", backImage);
                        result.put("backOrigin", backOriginImage);
                        OCRManager.getInstance().onResult(result, null);
                        finish();
                    } else if (parameter.getMaskType() == 0) {
                        // Mask 0 sends all four images in one map, each encoded as JPEG at quality
                        // 100 and then Base64, only after the back has been taken.
                        String frontImage = BitmapUtils.bitmapToJpegBase64(frontBitmap, 100);
                        String frontOriginImage = BitmapUtils.bitmapToJpegBase64(frontOrigin, 100);
                        String backImage = BitmapUtils.bitmapToJpegBase64(backBitmap, 100);
                        String backOriginImage = BitmapUtils.bitmapToJpegBase64(backOrigin, 100);
                        HashMap<String, String> result = new HashMap<>();
                        result.put("retCode", "0");
                        result.put("retMsg", "采集成功");
                        result.put("frontImage", frontImage);
                        result.put("frontOrigin", frontOriginImage);
                        result.put("backImage", backImage);
                        result.put("backOrigin", backOriginImage);
                        OCRManager.getInstance().onResult(result, null);
                        finish();
                    }

                }
            } : dismissListener;
        }
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }

}
