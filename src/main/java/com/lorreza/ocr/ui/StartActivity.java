/*
 * Splash screen that first asks the user to accept the agreement, remembered under
 * "agree_protoco_key" in Myapp.mSettings. It then loads a splash ad while mHandler counts down in
 * a visible label. When the count reaches 0, or the user taps the label, startCheckActivity opens
 * MainActivity and finishes. Declining closes the screen. onStop cancels pending ticks, and
 * onRestart retries navigation instead of resuming the count.
 */
package com.lorreza.ocr.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorreza.ocr.BaseActivity;
import com.lorreza.ocr.Myapp;
import com.lorreza.ocr.R;
import com.lorreza.ocr.ad.AdChangeFileUtil;
import com.lorreza.ocr.ad.DYSplashAd;
import com.lorreza.ocr.util.UiUtil;
import com.lorreza.ocr.view.CommonDialog;

import java.util.Random;

/**
 * 开始界面
 */
public class StartActivity extends BaseActivity {

    /**
     * Milliseconds before the first countdown tick when the user has just agreed.
     */
    public static final int FIRST_DELAY = 1500;
    private LinearLayout ad_root;
    /**
     * Message what-code for one countdown tick.
     */
    public static final int COUNT_KEY = 0;
    /**
     * Seconds left. Each tick decrements before showing the value, so starting from 5 the label
     * shows 4, 3, 2, 1, 0, and the 0 tick navigates about four seconds after the first tick.
     */
    private int count = 5;
    TextView symmetry_count;

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        startCheckActivity();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Removing queued ticks stops the countdown from navigating while the screen is hidden;
        // navigation then happens through onRestart.
        mHandler.removeMessages(COUNT_KEY);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.start_layout);
        ad_root = (LinearLayout) findViewById(R.id.ad_root);
        symmetry_count = (TextView) findViewById(R.id.symmetry_count);
        // Hidden until the first tick makes it visible, so the skip label appears only once
        // counting has started.
        symmetry_count.setVisibility(View.INVISIBLE);
        symmetry_count.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //忽略广告
                mHandler.removeMessages(COUNT_KEY);
                startCheckActivity();
            }
        });
        showProtocoDialog();
    }

    private void showProtocoDialog() {
        if (Myapp.mSettings.getBoolean(Myapp.AGREE_PROTOCO_KEY, false)) {
            // Already agreed: the first tick runs at once instead of after FIRST_DELAY.
            mHandler.sendEmptyMessage(COUNT_KEY);
            initAd();
        } else {
            final CommonDialog protocoDialog = new CommonDialog(this);
            View contentView = LayoutInflater.from(this).inflate(R.layout.protoco_layout, null);
            TextView content = (TextView) contentView.findViewById(R.id.protoco_content);
            UiUtil.setTextClick(this, content);
            Button confirm = (Button) contentView.findViewById(R.id.confirm_button);
            Button cancel = (Button) contentView.findViewById(R.id.cancel_button);
            confirm.setText(R.string.agree);
            cancel.setText(R.string.not_agree);
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Myapp.initRes runs on this agreement tap, before the flag is saved.
                    Myapp.initRes(Myapp.mContext);
                    // commit writes the flag synchronously, so startCheckActivity sees it before
                    // any tick calls it.
                    Myapp.mSettings.edit().putBoolean(Myapp.AGREE_PROTOCO_KEY, true).commit();
                    protocoDialog.dismiss();
                    mHandler.sendEmptyMessageDelayed(COUNT_KEY, FIRST_DELAY);
                    initAd();
                }
            });
            cancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    protocoDialog.dismiss();
                    // Declining finishes the screen without saving the flag, so the dialog appears
                    // again on the next launch.
                    finish();
                }
            });
            protocoDialog.setContentView(contentView);
            protocoDialog.setTitle(0);
            // Neither back nor a tap outside dismisses the dialog, so one of the two buttons must
            // be chosen.
            protocoDialog.setCanceledOnTouchOutside(false);
            protocoDialog.setCancelable(false);
            protocoDialog.show();
        }
    }

    private void initAd() {
        int temp = new Random().nextInt(10);
        int adChange = AdChangeFileUtil.getADChange(0);
        if (adChange <= temp) {
            // DYSplashAd.count is reset to 0 before each load, and the ad is given the container,
            // the countdown label and mHandler.
            DYSplashAd.count = 0;
            DYSplashAd.loadSplashAd(this, ad_root, symmetry_count, mHandler);
        } else {
            DYSplashAd.count = 0;
            DYSplashAd.loadSplashAd(this, ad_root, symmetry_count, mHandler);
        }
    }

    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case COUNT_KEY:
                    count--;
                    symmetry_count.setVisibility(View.VISIBLE);
                    symmetry_count.setText(getString(R.string.second,count));
                    // Reschedules itself every second while count is positive.
                    if (count > 0) {
                        sendEmptyMessageDelayed(COUNT_KEY, 1000);
                    } else {
                        startCheckActivity();
                    }
                    break;
            }
        }
    };

    private void startCheckActivity() {
        // Does nothing until the agreement flag is set, which keeps onRestart from skipping the
        // dialog.
        if (!Myapp.mSettings.getBoolean(Myapp.AGREE_PROTOCO_KEY, false)) return;
        // Navigation happens only when UiUtil.isTopActivity reports this screen on top; finish
        // removes the splash from the back stack.
        if (UiUtil.isTopActivity(this)) {
            //跳转到主界面
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        }
    }
}
