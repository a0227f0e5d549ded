/*
 * Wraps Android's Dialog in a shared frame: the default and themed constructors inflate a layout
 * with a title bar and a content container, and setContentView puts that frame on screen with the
 * caller's view inside the container. The title setters hide or change the title bar of that
 * frame, so they depend on the frame having been inflated first.
 */
package com.lorreza.ocr.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorreza.ocr.R;
import com.lorreza.ocr.util.UiUtil;

/**
 * 公共Dialog
 */
public class CommonDialog extends Dialog {

    protected LinearLayout contentLayout;
    private static final String TAG = "CommonDialog";
    private TextView title; // 标题头
    protected View contentView;
    private LayoutInflater inflater;
    private Context mContext;

    /**
     * Unlike the other two constructors, this one does not run commonOperate, so title,
     * contentLayout and contentView stay null.
     */
    protected CommonDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public CommonDialog(Context context, int theme) {
        super(context, theme);
        // 构造基本提示框
        commonOperate(context);
    }

    public CommonDialog(Context context) {
        super(context, R.style.theme_dialog_alert);
        // 构造基本提示框
        commonOperate(context);
    }

    /**
     * Inflates the frame without a parent and sets the default title text; the frame is only
     * attached to the dialog later, in setContentView.
     */
    private void commonOperate(Context c) {
        this.mContext = c;
        inflater = LayoutInflater.from(mContext);
        contentView = inflater.inflate(R.layout.common_dialog, null);
        title = (TextView) contentView.findViewById(R.id.common_title);
        title.setText(R.string.toast_str);
        contentLayout = (LinearLayout) contentView.findViewById(R.id.common_content);
    }

    private void setBackground() {
        contentLayout.setBackgroundResource(R.drawable.white_corner);
    }

    public void setHeaderViewBackGround(int color) {
        title.setBackgroundColor(color);
    }

    @Override
    public void setTitle(int titleStr) {
        // 0 hides the title bar, -1 keeps the current text, and any other value is used as a
        // string resource id.
        if (titleStr == 0) {
            title.setVisibility(View.GONE);
        } else if (titleStr != -1) {
            title.setText(titleStr);
        }
    }

    public void setTitleSize(int size) {
        title.setTextSize(size);
    }

    public void setTitle(String titleStr) {
        if (UiUtil.isStringNull(titleStr)) {
            title.setVisibility(View.GONE);
        } else {
            title.setText(titleStr);
        }
    }

    @Override
    public void setContentView(View v) {
        // The frame, not v, becomes the dialog's content; each call adds v as one more child of
        // contentLayout.
        super.setContentView(contentView);
        contentLayout.addView(v);
    }

}
