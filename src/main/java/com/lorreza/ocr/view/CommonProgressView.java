/*
 * Shows one shared progress dialog built on CommonDialog, with an optional message resource and a
 * delayed PROGRESS_KEY message to a caller's handler. progressControl counts shown dialogs: a
 * dialog is built and shown only when it is zero, and the dismiss listener lowers it again whether
 * the dialog closes through dismissProgressDialog, the back key or a touch outside.
 */
package com.lorreza.ocr.view;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorreza.ocr.R;

/**
 * 进度对话框
 *
 */
public class CommonProgressView {

    private static CommonDialog mProgressDialog;
    public static final int PROGRESS_KEY = 1000;
    /**
     * Number of shown progress dialogs; raised after show and lowered by each dialog's dismiss
     * listener.
     */
    private static int progressControl = 0;

    /*
     * showProgressDialog
     * <p>
     * @param res 加载内容
     */
    public static void showProgressDialog(Context c, Handler h, int res) { // 显示进度对话框
        try {
            if (progressControl == 0) {
                mProgressDialog = new CommonDialog(c);
                // Title id 0 hides the dialog's title bar.
                mProgressDialog.setTitle(0);
                View contentView = LinearLayout.inflate(c, R.layout.window_layout, null);
                TextView text = (TextView) contentView.findViewById(R.id.progress_message);
                // With res 0 the message keeps the text set in the layout.
                if (res != 0) {
                    text.setText(res);
                }

                mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface arg0) {
                        progressControl--;
                    }
                });

                mProgressDialog.setContentView(contentView);
                mProgressDialog.setCancelable(true);
                mProgressDialog.setCanceledOnTouchOutside(true);
                if (progressControl == 0) {
                    if (h != null) {
                        // 30秒后发送消息关闭对话框
                        h.sendEmptyMessageDelayed(PROGRESS_KEY, 30 * 1000);
                    }
                    mProgressDialog.show();
                    // Counted once shown, so a show that throws leaves later calls free to show.
                    progressControl++;
                }
            }
        } catch (Exception e) {
            // Exceptions are printed and swallowed, so callers get no exception from here.
            e.printStackTrace();
        }
    }

    // 取消对话框
    public static void dismissProgressDialog() {
        try {
            // Only a showing dialog is dismissed and dropped; its dismiss listener then lowers
            // progressControl.
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
