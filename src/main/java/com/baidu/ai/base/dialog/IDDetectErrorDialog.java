package com.baidu.ai.base.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.baidu.ai.base.R;

/**
 * Error prompt shown after a failed ID card scan. Both buttons call their optional listener and
 * then dismiss the dialog.
 */
public class IDDetectErrorDialog extends Dialog {
    public IDDetectErrorDialog(Context context) {
        super(context, R.style.RimThemeLoadingDialog);
    }

    public IDDetectErrorDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * noUpload moves the highlight colour to the rescan button and changes the upload button's
     * label. Without this flag it stays false.
     */
    public IDDetectErrorDialog(Context context, boolean noUpload) {
        super(context, R.style.RimThemeLoadingDialog);
        this.noUpload = noUpload;
    }

    public IDDetectErrorDialog(Context context, int theme, boolean noUpload) {
        super(context, theme);
        this.noUpload = noUpload;
    }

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
        setContentView(R.layout.rim_ocr_iddetect_tips_layout);
        // Touching outside and pressing back do nothing, so the user has to choose one of the
        // buttons.
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        mRescan = (Button) findViewById(R.id.rim_id_detect_btn_rescan);
        mUpload = (Button) findViewById(R.id.rim_id_detect_btn_upload);
        // Only one button carries the blue colour, chosen by noUpload.
        mRescan.setTextColor(Color.parseColor(noUpload ? "#3c76ff" : "#222222"));
        mUpload.setTextColor(Color.parseColor(noUpload ? "#222222" : "#3c76ff"));
        mUpload.setText(noUpload ? "取消扫描" : "拍照采集");
        mRescan.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The button dims to half opacity during DOWN and MOVE; every other action,
                // including CANCEL, resets it.
                if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                    mRescan.setAlpha(FOCUS_ALPHA_VALUE);
                } else {
                    mRescan.setAlpha(NORMAL_ALPHA_VALUE);
                }
                // Returning false does not consume the touch, so click handling still happens.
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
                if (mRescanListener != null) {
                    // The listener is passed null as its view. dismiss runs whether or not a
                    // listener exists.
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
