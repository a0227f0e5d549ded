/*
 * Shares a picture file or a text to QQ or WeChat through an ACTION_SEND intent aimed at a single
 * package. The four public methods only choose the package and the name shown in messages.
 * shareImage and shareText fill in the intent. send checks that the package is installed, pins the
 * intent to it and starts it, and shows a toast wherever the share cannot go ahead.
 */
package com.lorreza.ocr.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import java.io.File;

/**
 * Shares a picture or a text straight to QQ or WeChat; without that app the user is told.
 */
public class ShareUtil {

    /**
     * The package names serve both for the install check and for setPackage, so the chooser is
     * skipped and only that app can receive the share.
     */
    private static final String QQ_PACKAGE = "com.tencent.mobileqq";
    private static final String WECHAT_PACKAGE = "com.tencent.mm";

    public static void shareForQQ(Context context, String imgPath) {
        shareImage(context, QQ_PACKAGE, "QQ", imgPath);
    }

    public static void shareForQQText(Context context, String text) {
        shareText(context, QQ_PACKAGE, "QQ", text);
    }

    public static void shareForWechat(Context context, String imgPath) {
        shareImage(context, WECHAT_PACKAGE, "微信", imgPath);
    }

    public static void shareForWechatText(Context context, String text) {
        shareText(context, WECHAT_PACKAGE, "微信", text);
    }

    private static void shareImage(Context context, String packageName, String appName, String imgPath) {
        // isStringNull also counts a whitespace-only path as empty, so a blank or missing file
        // ends here with a toast and no intent.
        if (UiUtil.isStringNull(imgPath) || !new File(imgPath).exists()) {
            Toast.makeText(context, "没有可分享的图片", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        // The file goes out as a content Uri under this FileProvider authority; getUriForFile
        // throws IllegalArgumentException when the file lies outside the provider's configured
        // paths.
        intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, "com.lorreza.ocr.fileprovider", new File(imgPath)));
        // Without the read grant the receiving app could not open the content Uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        send(context, packageName, appName, intent);
    }

    private static void shareText(Context context, String packageName, String appName, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        send(context, packageName, appName, intent);
    }

    private static void send(Context context, String packageName, String appName, Intent intent) {
        // Checked first so that a missing app gives a message instead of an exception.
        if (!UiUtil.checkPackInfo(context, packageName)) {
            Toast.makeText(context, "未安装" + appName + "，无法分享", Toast.LENGTH_SHORT).show();
            return;
        }
        intent.setPackage(packageName);
        // Needed because the context may be an application context, which cannot start an activity
        // without a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "未安装" + appName + "，无法分享", Toast.LENGTH_SHORT).show();
        }
    }
}
