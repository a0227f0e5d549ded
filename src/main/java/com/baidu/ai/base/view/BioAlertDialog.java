/*
 * Plain alert of the scan screens (camera permission refused): an optional title, a message and
 * one neutral button. The views are built in code.
 */
package com.baidu.ai.base.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.ai.base.util.DisplayUtils;

/**
 * Builds a white vertical column of title, message and button once in the constructor, and the
 * setters then only fill or reveal those views, so they may be called in any order after
 * construction. The title and button start hidden and appear only through setTitleVisible(true)
 * and setNeutralBtn.
 */
public class BioAlertDialog extends Dialog {
    private final TextView titleView;
    private final TextView msgView;
    private final Button neutralBtn;

    public BioAlertDialog(Context context) {
        super(context);
        // Window features must be requested before setContentView at the end of the constructor;
        // the platform refuses a feature request once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Base spacing of 20 dp, e.g. 60 px at density 3; the bottom edge and the message's
        // vertical padding use half of it, 30 px.
        int padding = DisplayUtils.dip2px(context, 20);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(padding, padding, padding, padding / 2);

        titleView = new TextView(context);
        titleView.setTextColor(Color.parseColor("#222222"));
        titleView.setTextSize(18);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setGravity(Gravity.CENTER);
        // GONE rather than INVISIBLE, so a hidden title takes no room and the message moves up to
        // the top.
        titleView.setVisibility(View.GONE);
        root.addView(titleView);

        msgView = new TextView(context);
        msgView.setTextColor(Color.parseColor("#555555"));
        msgView.setTextSize(15);
        msgView.setPadding(0, padding / 2, 0, padding / 2);
        root.addView(msgView);

        neutralBtn = new Button(context);
        neutralBtn.setTextColor(Color.parseColor("#3c76ff"));
        neutralBtn.setBackgroundColor(Color.WHITE);
        neutralBtn.setVisibility(View.GONE);
        root.addView(neutralBtn);
        setContentView(root);
    }

    public void setTitleMsg(String title) {
        titleView.setText(title);
    }

    public void setTitleVisible(boolean visible) {
        titleView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setDialogMsg(String msg) {
        msgView.setText(msg);
    }

    /**
     * Nothing here dismisses the dialog on a click, so the listener must call dismiss itself if
     * the dialog should close.
     */
    public void setNeutralBtn(String text, View.OnClickListener listener) {
        neutralBtn.setText(text);
        neutralBtn.setOnClickListener(listener);
        neutralBtn.setVisibility(View.VISIBLE);
    }
}
