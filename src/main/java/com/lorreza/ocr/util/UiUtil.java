package com.lorreza.ocr.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.lorreza.ocr.Myapp;
import com.lorreza.ocr.R;
import com.lorreza.ocr.ui.SimpleWebView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Small helpers for sizes, bitmaps, dates, storage and app state used across the screens.
 */
public class UiUtil {

    private static final long TWO_DAYS = 2L * 24 * 3600 * 1000;

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int px2dp(Context context, float px) {
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static boolean isStringNull(String str) {
        return str == null || str.trim().length() == 0;
    }

    public static boolean isListNull(List<?> list) {
        return list == null || list.isEmpty();
    }

    public static boolean isBitmapNotNull(Bitmap bitmap) {
        return bitmap != null && !bitmap.isRecycled();
    }

    public static void clearBmp(Bitmap bitmap) {
        if (isBitmapNotNull(bitmap)) {
            bitmap.recycle();
        }
    }

    /**
     * A blank (transparent) bitmap to draw on.
     */
    public static Bitmap createBitmap(int width, int height) {
        return Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
    }

    /**
     * Decodes the whole picture; null when the path is empty or the file is no picture.
     */
    public static Bitmap getBitmap(String path) {
        if (isStringNull(path)) {
            return null;
        }
        return BitmapFactory.decodeFile(path);
    }

    /**
     * Decodes the picture scaled down by a power of two so that it stays about the given size.
     */
    public static Bitmap getBitmap(String path, int reqWidth, int reqHeight) {
        if (isStringNull(path)) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        if (reqWidth > 0 && reqHeight > 0) {
            while (options.outWidth / (sampleSize * 2) >= reqWidth
                    && options.outHeight / (sampleSize * 2) >= reqHeight) {
                sampleSize *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Writes the bitmap to folder/fileName (the folder is made when missing), replacing an older
     * file; recycle frees the bitmap afterwards. Returns whether the file was written.
     */
    public static boolean saveBitmap(Context context, Bitmap bitmap, String folder, String fileName,
                                     Bitmap.CompressFormat format, int quality, boolean recycle) {
        if (!isBitmapNotNull(bitmap)) {
            return false;
        }
        FileUtil.mkDirs(folder);
        File file = new File(folder, fileName);
        boolean saved = false;
        OutputStream os = null;
        try {
            os = new BufferedOutputStream(new FileOutputStream(file));
            saved = bitmap.compress(format, quality, os);
            os.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (recycle) {
            clearBmp(bitmap);
        }
        return saved;
    }

    public static String formatDate(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(time));
    }

    /**
     * The root under which the app keeps its folders (ocr/pic, ocr/camera, ocr/share and the
     * control files): the external storage when mounted, else the app's files folder.
     */
    public static String getSdPath(Context context) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        return context.getFilesDir().getAbsolutePath();
    }

    public static int getStatusBarHeight(Context context) {
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }

    /**
     * Measured size of a view that is not laid out yet.
     */
    public static int getWidth(View view) {
        measure(view);
        return view.getMeasuredWidth();
    }

    public static int getHeight(View view) {
        measure(view);
        return view.getMeasuredHeight();
    }

    private static void measure(View view) {
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(spec, spec);
    }

    /**
     * False for an empty result (a cancelled request).
     */
    public static boolean hasAllPermissionsGranted(int[] grantResults) {
        if (grantResults == null || grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Whether the named package is installed.
     */
    public static boolean checkPackInfo(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The store channel from the application meta-data UMENG_CHANNEL; "" when absent.
     */
    public static String getChannelName(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                Object channel = info.metaData.get("UMENG_CHANNEL");
                if (channel != null) {
                    return channel.toString();
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Whether the activity is the one the user sees: the top of the running task when the system
     * reports one, else while it is not finishing.
     */
    public static boolean isTopActivity(Activity activity) {
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am == null ? null : am.getRunningTasks(1);
        if (tasks == null || tasks.isEmpty() || tasks.get(0).topActivity == null) {
            return !activity.isFinishing();
        }
        ComponentName top = tasks.get(0).topActivity;
        return activity.getClass().getName().equals(top.getClassName());
    }

    /**
     * More than two days since the app was first installed.
     */
    public static boolean isMoreTwoDay() {
        PackageInfo info = getPackageInfo();
        return info != null && System.currentTimeMillis() - info.firstInstallTime > TWO_DAYS;
    }

    /**
     * More than two days since this version was installed (or updated).
     */
    public static boolean isMoreTwoDay1() {
        PackageInfo info = getPackageInfo();
        return info != null && System.currentTimeMillis() - info.lastUpdateTime > TWO_DAYS;
    }

    private static PackageInfo getPackageInfo() {
        try {
            return Myapp.mContext.getPackageManager().getPackageInfo(Myapp.mContext.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * The recognition count is per day: on the first run of a new day it starts again at 0.
     */
    public static void initOCRBaseCount() {
        String today = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date());
        if (!today.equals(Myapp.mSettings.getString(Myapp.OCR_BASE_TIME, null))) {
            Myapp.mSettings.edit()
                    .putInt(Myapp.OCR_BASE_COUNT, 0)
                    .putString(Myapp.OCR_BASE_TIME, today)
                    .commit();
        }
    }

    /**
     * Makes the agreement and privacy names in the text links that open those pages.
     */
    public static void setTextClick(Context context, TextView textView) {
        SpannableString text = new SpannableString(textView.getText());
        addLink(context, text, context.getString(R.string.str_protoco), pageUrl(context, "user"));
        addLink(context, text, context.getString(R.string.str_secret), pageUrl(context, "secret"));
        textView.setText(text);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setHighlightColor(Color.TRANSPARENT);
    }

    private static void addLink(final Context context, SpannableString text, String name, final String url) {
        String str = text.toString();
        int start = str.indexOf("《" + name + "》");
        int end = start + name.length() + 2;
        if (start < 0) {
            start = str.indexOf(name);
            end = start + name.length();
        }
        if (start < 0) {
            return;
        }
        text.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(context, SimpleWebView.class);
                intent.putExtra("url", url);
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(0xff0AA1ED);
                ds.setUnderlineText(false);
            }
        }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * The agreement ("user") or privacy ("secret") page of the channel, as the Mine page opens it.
     */
    private static String pageUrl(Context context, String page) {
        String channel = getChannelName(context);
        String suffix = "_free";
        if ("huawei".equals(channel)) {
            suffix = "";
        } else if ("xiaomi".equals(channel)) {
            suffix = "_xiaomi";
        } else if ("oppo".equals(channel) || "vivo".equals(channel)) {
            suffix = "_vivo";
        }
        return "http://appsite.example/ql/ocr_" + page + suffix + ".html";
    }
}
