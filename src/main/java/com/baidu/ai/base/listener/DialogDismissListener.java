/*
 * Told when a loading dialog of the ID card screens closes: the front dialog
 * (onFrontDialogDismiss) or the back dialog (onBackDialogDismiss).
 */
package com.baidu.ai.base.listener;

public interface DialogDismissListener {
    void onFrontDialogDismiss();

    void onBackDialogDismiss();
}
