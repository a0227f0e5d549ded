/*
 * Runs the automatic ID card scan that OCRManager opens for reconginzeIDCard (mask_type 0 both
 * sides, 1 front, 2 back). The tree holds no ID card quality engine, so no frame is judged here:
 * once the capture timeout has passed, BaseActivity's error dialog offers the upload button, whose
 * take-photo listener hands over to OCRIDCardTakePhotoUIActivity for manual capture with the same
 * options. Back and cancel are handled by BaseActivity as on the bank card screen.
 */
package com.baidu.ai.idcard;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.baidu.ai.base.R;
import com.baidu.ai.base.activity.IDcardCardActivity;
import com.baidu.ai.base.listener.Detect2TakePhotoListener;

public class OCRIDCardDetectUIActivity extends IDcardCardActivity {

    @Override
    protected void initMode() {
        // no quality engine to load
    }

    @Override
    protected void onDispatchCreate(@Nullable Bundle savedInstanceState) {
        super.onDispatchCreate(savedInstanceState);
        if (detect2TakePhotoListener == null) {
            detect2TakePhotoListener = new Detect2TakePhotoListener() {
                @Override
                public void detect2TakePhoto() {
                    try {
                        // Every option OCRManager gave this screen goes on (idCardQualityKey,
                        // needComplete, noEdit, noPhoto); take_picture_type becomes 1, manual
                        // capture, and mask_type stays the side chosen.
                        Bundle extra = getIntent().getBundleExtra("extra");
                        Bundle bundle = extra == null ? new Bundle() : new Bundle(extra);
                        bundle.putInt("take_picture_type", 1);
                        Intent intent = new Intent(mContext, OCRIDCardTakePhotoUIActivity.class);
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
        return View.inflate(mContext, R.layout.idcard_top_bar_views, null);
    }

    @Override
    protected void onPictureProcess(Bitmap cropBitmap, @Nullable Bitmap bitmap, boolean confirmAvailable) {
        // Without an engine a frame can be neither accepted nor given a hint; the scan runs on
        // until the timeout shows the error dialog.
    }
}
