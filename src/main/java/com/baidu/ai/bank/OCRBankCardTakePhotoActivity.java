/*
 * Manual capture screen reached from the automatic bank card scan. It loads no model, uses its own
 * top bar layout and hands on the first frame it gets as the result.
 */
package com.baidu.ai.bank;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.baidu.ai.base.R;
import com.baidu.ai.base.activity.BankCardActivity;

import java.util.concurrent.locks.ReentrantLock;

public class OCRBankCardTakePhotoActivity extends BankCardActivity {
    /**
     * Status codes for a scanned card, numbered 0 to 7.
     */
    public static final int CARD_NORMAL = 0; //银行卡正常
    public static final int CARD_WRONG_LOCATION = 1; //银行卡不在扫描框
    public static final int CARD_BLURRED = 2; //图像模糊
    public static final int CARD_OVER_EXPOSURE = 3; //图像过曝
    public static final int CARD_OTHER_TYPE = 4; //其它错误
    public static final int CARD_MOVING = 5;//移动过快
    public static final int CARD_TOO_SMALL = 6; //过小
    public static final int CARD_INCOMPLETE = 7; //不完整
    private int retCode = 0;
    private static ReentrantLock lock = new ReentrantLock();
    @Override
    protected void initMode() {

    }
    @Override
    protected void onDispatchCreate(@Nullable Bundle savedInstanceState) {
        super.onDispatchCreate(savedInstanceState);
    }
    @Override
    protected View getCustomizedTopView() {
        return View.inflate(mContext, R.layout.bank_photo_top_bar_views, null);
    }
    @Override
    protected synchronized void onPictureProcess(Bitmap resultBitmap, Bitmap originBitmap, boolean triggerManul) {
        if (collectFinishFlag) {
            return;
        }
        collectFinishFlag = true;
        frontBitmap = resultBitmap;
        frontOrigin = originBitmap;
        callBackResult();
    }
}
