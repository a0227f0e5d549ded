/*
 * Loading dialog variant that shows the recognition-done text before the shared close animation
 * when the delay is positive; a delay of zero or less keeps the current text.
 */
package com.baidu.ai.base.dialog;

import android.content.Context;

import com.baidu.ai.base.R;

public class IDLoadingBackDialog extends IDDetectLoadingDialogBase {
    public IDLoadingBackDialog(Context context) {
        super(context);
    }

    public IDLoadingBackDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public void dismissWithDelay(long time) {
        if (time > 0) {
            mLoadingViewText.setText(R.string.rim_ocr_iddetect_recongnize_done);
        }
        super.dismissWithDelay(time);
    }
}
