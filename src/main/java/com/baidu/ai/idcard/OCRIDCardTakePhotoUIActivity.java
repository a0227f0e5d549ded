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
    protected synchronized void onPictureProcess(final Bitmap b, final Bitmap originBitmap, boolean isManual) {
        if (getParameter().getType() == 1 || isManual) {
            if (mIDCardState.get() == 1 || mIDCardState.get() == 3) {
                return;
            }
            if (parameter.getMaskType() == 1 && mIDCardState.get() == 0) {
                frontBitmap = b;
                frontOrigin = originBitmap;
                startLoadingWithDelay(200);
                finishLoadingWithDelay(500);
                mIDCardState.set(1);
            } else if (parameter.getMaskType() == 2 && mIDCardState.get() == 2) {
                backBitmap = b;
                backOrigin = originBitmap;
                startLoadingWithDelay(200);
                finishLoadingWithDelay(500);
                mIDCardState.set(3);
            } else if (parameter.getMaskType() == 0 && mIDCardState.get() == 0) {
                frontBitmap = b;
                frontOrigin = originBitmap;
                startLoadingWithDelay(200);
                finishLoadingWithDelay(500);
                mIDCardState.set(1);
            } else if (parameter.getMaskType() == 0 && mIDCardState.get() == 2) {
                backBitmap = b;
                backOrigin = originBitmap;
                startLoadingWithDelay(200);
                finishLoadingWithDelay(500);
                mIDCardState.set(3);
            }
            dismissListener = dismissListener == null ? new DialogDismissListener() {
                public void onBeforeDialogDismiss() {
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
                        mIDCardState.set(2);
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
