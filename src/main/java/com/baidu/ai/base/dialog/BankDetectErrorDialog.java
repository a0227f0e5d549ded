/*
 * Shows a prompt that cannot be cancelled after a bank card detection fails. It has a rescan
 * button and a second button whose label and accent colour depend on the noUpload flag given at
 * construction. Callers register click callbacks through the setters before the dialog is shown.
 * onCreate inflates the layout and styles both buttons from noUpload. Each button dims while
 * pressed, and a click runs its callback and then dismisses.
 */
package com.baidu.ai.base.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.baidu.ai.base.R;

public class BankDetectErrorDialog extends Dialog {
    public BankDetectErrorDialog(Context context) {
        super(context, R.style.RimThemeLoadingDialog);
    }

    public BankDetectErrorDialog(Context context, int theme) {
        super(context, theme);
    }

    public BankDetectErrorDialog(Context context, boolean noUpload) {
        super(context, R.style.RimThemeLoadingDialog);
        // noUpload is read only in onCreate, so it can only be set through a constructor. The
        // constructors without the flag leave it false.
        this.noUpload = noUpload;
    }

    public BankDetectErrorDialog(Context context, int theme, boolean noUpload) {
        super(context, theme);
        this.noUpload = noUpload;
    }

    /**
     * Alpha used while a finger is down or moving on a button. NORMAL_ALPHA_VALUE restores full
     * opacity on any other touch action.
     */
    public static final float FOCUS_ALPHA_VALUE = 0.5f;
    public static final float NORMAL_ALPHA_VALUE = 1.0f;

    private Button mRescan;
    private Button mUpload;
    private View.OnClickListener mRescanListener;
    private View.OnClickListener mUploadListener;

    private boolean noUpload;

    public void setRescanListener(View.OnClickListener listener) {
        mRescanListener = listener;
    }

    public void setUploadListener(View.OnClickListener listener) {
        mUploadListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rim_ocr_bank_detect_tips_layout);
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        mRescan = (Button) findViewById(R.id.rim_id_detect_btn_rescan);
        mUpload = (Button) findViewById(R.id.rim_id_detect_btn_upload);
        // The two colours swap with noUpload. When it is true the rescan button gets the first
        // colour; otherwise the upload button does, and the other button gets the remaining
        // colour.
        mRescan.setTextColor(Color.parseColor(noUpload ? "#3c76ff" : "#222222"));
        mUpload.setTextColor(Color.parseColor(noUpload ? "#222222" : "#3c76ff"));
        // Only the label flips with noUpload. The button's id and its click callback stay the
        // same.
        mUpload.setText(noUpload ? "取消扫描" : "拍照采集");
        mRescan.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // UP, CANCEL and every other action restore full opacity. Returning false leaves
                // the event unconsumed, so the click listener set below still fires.
                if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                    mRescan.setAlpha(FOCUS_ALPHA_VALUE);
                } else {
                    mRescan.setAlpha(NORMAL_ALPHA_VALUE);
                }
                return false;
            }
        });
        mUpload.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                    mUpload.setAlpha(FOCUS_ALPHA_VALUE);
                } else {
                    mUpload.setAlpha(NORMAL_ALPHA_VALUE);
                }
                return false;
            }
        });
        mRescan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback receives null instead of the button. The dialog is dismissed
                // whether or not a callback was registered.
                if (mRescanListener != null) {
                    mRescanListener.onClick(null);
                }
                dismiss();
            }
        });
        mUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mUploadListener != null) {
                    mUploadListener.onClick(null);
                }
                dismiss();
            }
        });
    }
}
