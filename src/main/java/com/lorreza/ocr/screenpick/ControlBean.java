/*
 * A draggable floating panel of buttons drawn over other apps. The OCR button calls GBData.refresh
 * with the panel view, the home button or a tap on the drag handle opens LoupeScreenActivity, and
 * the close button shows a CloseDialog with this panel as its callback. Confirming in that dialog
 * calls close, which removes the panel, asks the owning service to stop through ControlCallback,
 * and sends a broadcast. Building the panel also creates the first screen-capture virtual display.
 */
package com.lorreza.ocr.screenpick;

import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorreza.ocr.Myapp;
import com.lorreza.ocr.R;
import com.lorreza.ocr.minterface.DialogCallback;
import com.lorreza.ocr.ui.LoupeScreenActivity;
import com.lorreza.ocr.util.UiUtil;

public class ControlBean extends BaseBean implements View.OnClickListener, DialogCallback {

    ControlCallback callback;

    /**
     * The y of one seventh of the screen height passed to super is replaced with a centred value
     * before initParams reads it; for example, a screen height of 2000 and a panel height of 400
     * give y = 800.
     */
    public ControlBean(Context context, LayoutInflater inflater, WindowManager manager, ControlCallback callback, MediaProjection mMediaProjection) {
        super(context, inflater, manager, 0,
                Myapp.getmSHeight() / 7, mMediaProjection);
        this.callback = callback;
        initView();
        int tempHeight = UiUtil.getHeight(moveView);
        y = (Myapp.getmSHeight() - tempHeight) / 2;
        initParams(false);
    }


    private void initView() {
        LinearLayout view = (LinearLayout) inflater.inflate(R.layout.float_layout, null);

        // viewSize comes from the panel width; BaseBean uses it to compute the window centre.
        viewSize = UiUtil.getWidth(view);
        moveView = view;

        // Only the move button drags the panel; the other buttons take clicks instead.
        touchView = moveView.findViewById(R.id.btn_move);

        View btn_ocr = moveView.findViewById(R.id.btn_ocr);
        ImageView item_icon = (ImageView) btn_ocr.findViewById(R.id.item_icon);
        item_icon.setImageResource(R.drawable.btn_ocr);
        TextView item_text = (TextView) btn_ocr.findViewById(R.id.item_text);
        item_text.setText(R.string.str_ocr);
        btn_ocr.setOnClickListener(this);

        View btn_home = moveView.findViewById(R.id.btn_home);
        ImageView item_icon2 = (ImageView) btn_home.findViewById(R.id.item_icon);
        item_icon2.setImageResource(R.drawable.icon_home);
        TextView item_text2 = (TextView) btn_home.findViewById(R.id.item_text);
        item_text2.setText(R.string.str_home);
        btn_home.setOnClickListener(this);

        View close = moveView.findViewById(R.id.btn_close);
        close.setOnClickListener(this);
        // The super constructor has already stored the projection, so the first capture display
        // can be made here.
        setUpVirtualDisplay();
    }

    @Override
    public void doOnMove(float x, float y) {
    }

    @Override
    public void doOnTouch() {
        // A new task flag is needed because the context here is a service, not an activity.
        Intent intent = new Intent(context, LoupeScreenActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void clearView() {
        this.removeView();
    }

    @Override
    public void removeView() {
        if (manager != null && moveView != null) {
            if (!haveRemove) {
                manager.removeView(moveView);
                haveRemove = true;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ocr:
                GBData.refresh(context, moveView);
                break;
            case R.id.btn_home:
                Intent intent = new Intent(context, LoupeScreenActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                break;
            case R.id.btn_close:
                // The dialog attaches itself in its constructor, so no reference is kept.
                new CloseDialog(context, inflater, manager, this, R.string.close_toast);
                break;
        }
    }

    public void dismiss() {
        if (manager != null && moveView != null) {
            manager.removeView(moveView);
        }
    }

    @Override
    public void clear() {
    }

    /**
     * Called from CloseDialog's save button. The panel is removed first, and haveRemove stops a
     * second removal when FloatService.onDestroy later calls clearView again.
     */
    @Override
    public void close() {
        clearView();
        if (callback != null)
            callback.stopSelfService();
        // The broadcast action string is the only signal sent to other parts of the app.
        context.sendBroadcast(new Intent("com.lorreza.ocr.broadcast"));
    }

    @Override
    public void getFileName(String str) {
    }

    public interface ControlCallback {
        void stopSelfService();
    }
}
