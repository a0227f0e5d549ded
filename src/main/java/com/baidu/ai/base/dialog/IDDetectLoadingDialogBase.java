/*
 * Shows a recognition progress dialog that cannot be cancelled, with a spinning indicator, then
 * switches to a completed state and closes itself after a delay. onCreate finds the views and
 * builds a rotate animation and a scale animation. show resets the in-progress text and image and
 * starts the spin. dismissWithDelay swaps in the result images, plays the scale-in and posts the
 * dismiss. The views exist only after onCreate, so dismissWithDelay is meant to follow show.
 */
package com.baidu.ai.base.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.ai.base.R;

public class IDDetectLoadingDialogBase extends Dialog {
    public IDDetectLoadingDialogBase(Context context) {
        super(context, R.style.RimThemeLoadingDialog);
    }

    public IDDetectLoadingDialogBase(Context context, int theme) {
        super(context, theme);
    }

    private View mLoadingArea;
    private ImageView mLoadingView;
    private ImageView mLoadingViewBg;
    /**
     * Protected so that subclasses can change the status text before delegating to
     * dismissWithDelay.
     */
    protected TextView mLoadingViewText;

    private Animation mLoadingViewAnim;
    private ScaleAnimation mLoadingViewDoneAnim;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rim_ocr_iddetect_loading_layout);
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        mLoadingArea = findViewById(R.id.rim_id_detect_loading_area);
        mLoadingView = (ImageView) findViewById(R.id.rim_id_detect_loading_view);
        mLoadingViewBg = (ImageView) findViewById(R.id.rim_id_detect_loading_view_bg);
        mLoadingViewText = (TextView) findViewById(R.id.rim_id_detect_loading_text);

        // One full turn about the view's centre every 1000 ms, repeated indefinitely at constant
        // speed.
        mLoadingViewAnim = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mLoadingViewAnim.setRepeatCount(Animation.INFINITE);
        mLoadingViewAnim.setDuration(1000);
        LinearInterpolator lin = new LinearInterpolator();
        mLoadingViewAnim.setInterpolator(lin);

        // Grows the result icon from zero to full size around its centre in 300 ms, starting fast
        // and slowing sharply with a factor of 4.
        mLoadingViewDoneAnim = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        DecelerateInterpolator interpolator = new DecelerateInterpolator(4.0f);
        mLoadingViewDoneAnim.setInterpolator(interpolator);
        mLoadingViewDoneAnim.setDuration(300);
    }

    @Override
    public void show() {
        // On first show, super.show runs onCreate, so the views below exist by now. Resource 0
        // clears any background image left by a previous completion.
        super.show();
        mLoadingViewText.setText(R.string.rim_ocr_iddetect_recongnize_ing);
        mLoadingViewBg.setImageResource(0);
        mLoadingView.setImageResource(R.drawable.rim_idcard_detect_result_ing);
        mLoadingView.startAnimation(mLoadingViewAnim);
    }

    public void dismissWithDelay(long time) {
        // The spin moves from the foreground to the background. The foreground stops and scales in
        // with the result icon, while the background image takes over the rotation.
        mLoadingView.clearAnimation();
        mLoadingViewBg.setImageResource(R.drawable.rim_idcard_detect_result_done);
        mLoadingView.setImageResource(R.drawable.rim_idcard_detect_result_ok);
        mLoadingView.startAnimation(mLoadingViewDoneAnim);
        mLoadingViewBg.startAnimation(mLoadingViewAnim);
        // After time ms both animations stop and the dialog closes. With a time of 0 this still
        // happens on a later pass of the UI message queue, not immediately.
        mLoadingView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mLoadingView.clearAnimation();
                mLoadingViewBg.clearAnimation();
                IDDetectLoadingDialogBase.this.dismiss();
            }
        }, time);
    }

    private void callSuperDismiss() {
        super.dismiss();
    }
}
