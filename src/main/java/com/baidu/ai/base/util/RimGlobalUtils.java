/*
 * Message shared with PromptDialog: set it before showing the dialog, which reads it when it is
 * created.
 */
package com.baidu.ai.base.util;

public class RimGlobalUtils {
    private static volatile String msg;

    public static String getMsg() {
        return msg;
    }

    public static void setMsg(String message) {
        msg = message;
    }
}
