/*
 * Loading dialog variant with two closing paths. Each sets its own status string, only when the
 * delay is positive, and then runs the shared close animation from the base class.
 */
package com.baidu.ai.base.dialog;

import android.content.Context;

import com.baidu.ai.base.R;

public class IDLoadingFrontDialog extends IDDetectLoadingDialogBase {
    public IDLoadingFrontDialog(Context context) {
        super(context);
    }

    public IDLoadingFrontDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public void dismissWithDelay(long time) {
        if (time > 0) {
            mLoadingViewText.setText(R.string.rim_ocr_iddetect_dialog_loading_revert);
        }
        super.dismissWithDelay(time);
    }

    /**
     * Calls the base method directly rather than this class's dismissWithDelay, which would
     * overwrite the done text with the other string.
     */
    public void dismissWithDoneDelay(long time) {
        if (time > 0) {
            mLoadingViewText.setText(R.string.rim_ocr_iddetect_recongnize_done);
        }
        super.dismissWithDelay(time);
    }
}
