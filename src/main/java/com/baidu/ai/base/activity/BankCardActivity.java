/*
 * Shared base for the bank card screens. It sets the bank card layout, tip strings and a default
 * parameter, updates the bottom tip from any thread, and packages the final images for OCRManager.
 */
package com.baidu.ai.base.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.baidu.ai.base.R;
import com.baidu.ai.base.api.OCRManager;
import com.baidu.ai.base.parameter.BankCardParameter;
import com.baidu.ai.base.util.BitmapUtils;

import java.util.HashMap;
import java.util.Map;

public abstract class BankCardActivity extends BaseActivity {
    protected static final String TAG = "bank-card-tag";
    @Override
    protected void onDispatchCreate(@Nullable Bundle savedInstanceState) {
        layoutId=R.layout.camera_view_bankcard;
        tips=getResources().getStringArray(R.array.bank_card_tips);
        BankCardParameter bankCardParameter= new BankCardParameter();
        bankCardParameter.setDefaultTip("将银行卡正面置于此区域，扫描卡片");
        setParameter(bankCardParameter);

    }

    /**
     * The view is only touched on the UI thread, so frame processing may call this from whichever
     * thread it runs on.
     */
    protected void setTextOnUiThread(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BankCardActivity.this.mTvSideTipBottom.setText(text);
            }
        });

    }

    protected void callBackResult() {
        // finish() runs right after posting, so a second call sees isFinishing and sends nothing.
        // The posted task reads frontBitmap and frontOrigin only when it runs, encoding both as
        // quality 100 JPEG in base64.
        if (!isFinishing()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Map<String, String> map = new HashMap<>();
                    String smallImage = BitmapUtils.bitmapToJpegBase64(frontBitmap,100);
                    String image = BitmapUtils.bitmapToJpegBase64(frontOrigin,100);
                    map.put("smallImage",smallImage);
                    map.put("originImage", image);
                    OCRManager.getInstance().onResult(map, log);
                }
            });
            finish();
        }
    }

}
