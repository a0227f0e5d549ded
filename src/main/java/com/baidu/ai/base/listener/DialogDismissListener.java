/*
 * Told when a loading dialog of the ID card screens closes: the front dialog
 * (onBeforeDialogDismiss) or the back dialog (onBackDialogDismiss).
 */
package com.baidu.ai.base.listener;

public interface DialogDismissListener {
    void onBeforeDialogDismiss();

    void onBackDialogDismiss();
}
