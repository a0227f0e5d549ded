/*
 * A full-screen translucent overlay that asks for confirmation with a message taken from a string
 * resource. It is built and attached in the constructor, so creating it shows it. Cancel only
 * removes it. Save calls the DialogCallback's close and then removes it, and a still tap above or
 * below the centred box also removes it.
 */
package com.lorreza.ocr.screenpick;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorreza.ocr.Myapp;
import com.lorreza.ocr.R;
import com.lorreza.ocr.minterface.DialogCallback;
import com.lorreza.ocr.util.UiUtil;

/**
 * 过度画面（不可触摸背后的布局）
 */
public class CloseDialog implements View.OnClickListener {
    WindowManager manager;
    LayoutInflater inflater;
    Context context;
    WindowManager.LayoutParams params;
    View moveView;
    float downX;
    float downY;
    int viewWidth;
    int viewHeight;
    LinearLayout config_root;
    DialogCallback callback;

    /**
     * strId is a string resource id for the message; no separate show call exists.
     */
    public CloseDialog(Context context, LayoutInflater inflater, WindowManager manager, DialogCallback callback,
                       int strId) {
        this.context = context;
        this.inflater = inflater;
        this.manager = manager;
        this.callback = callback;
        initView(strId);
        initParams();
    }

    private void initView(int strId) {
        moveView = inflater.inflate(R.layout.clear_dialog, null);
        TextView clear_text = (TextView) moveView.findViewById(R.id.text);
        clear_text.setText(strId);
        moveView.findViewById(R.id.cancel_btn).setOnClickListener(this);
        moveView.findViewById(R.id.save_btn).setOnClickListener(this);
        config_root = (LinearLayout) moveView.findViewById(R.id.config_root);
        // The measured box height is used by the outside-tap test, which assumes the box sits
        // vertically centred on the screen.
        viewWidth = UiUtil.getWidth(config_root);
        viewHeight = UiUtil.getHeight(config_root);
        setOnTouchListener();
    }

    private void setOnTouchListener() {
        moveView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getRawX();
                        downY = event.getRawY();
                        break;

                    case MotionEvent.ACTION_UP:
                        // a tap outside the dialog box closes it
                        if (event.getRawX() == downX && event.getRawY() == downY) {
                            // With a screen height of 2000 and a box height of 600, the box covers
                            // 700 to 1300, so a tap at 500 closes the dialog and a tap at 1000
                            // does not. Only the vertical position is checked, so taps beside the
                            // box keep it open.
                            if (event.getRawY() < Myapp.getmSHeight() / 2 - viewHeight / 2 ||
                                    event.getRawY() > Myapp.getmSHeight() / 2 + viewHeight / 2)
                                dismiss();
                        }
                        break;
                }
                // Returning true consumes the whole gesture, so this overlay keeps every event.
                return true;
            }
        });
    }

    private void initParams() {
        params = new WindowManager.LayoutParams();
        params.gravity = Gravity.LEFT | Gravity.TOP;
        // Filling the screen in both directions is what lets the overlay cover everything behind
        // the box.
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
        params.type = 8;
        params.format = PixelFormat.TRANSLUCENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        manager.addView(moveView, params);
    }

    public void dismiss() {
        if (manager != null && moveView != null) {
            manager.removeView(moveView);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_btn:
                dismiss();
                break;
            case R.id.save_btn:
                if (callback != null)
                    callback.close();
                dismiss();
                break;
        }
    }
}
