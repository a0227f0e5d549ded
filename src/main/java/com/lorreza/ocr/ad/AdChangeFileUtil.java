/*
 * Keeps a small remote switch table in memory: a cached file is read right away, then a fresh copy
 * is downloaded over it and read again when the download succeeds. The first line of the file is
 * split on '|' into string fields, and getADChange turns one field into an int for callers. Until
 * a valid file has been read, the built-in defaults apply.
 */
package com.lorreza.ocr.ad;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.lorreza.ocr.Myapp;
import com.lorreza.ocr.util.DownloadUtil;
import com.lorreza.ocr.util.FileUtil;
import com.lorreza.ocr.util.UiUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

//广告文件控制工具类

public class AdChangeFileUtil {

    /**
     * Name of the cached file; the download writes to the same name that readAdChangeFile reads.
     */
    public static final String DISMISS_FILE = ".symadfile1";
    public static final String AD_URL_DETAIL = "http://user.ocrapp.example/ocr/ocr_change_ad1.txt";

    /**
     * Fields in file order; replaced only by a line with at least five fields, so positions 0 to 4
     * always stay readable.
     */
    public static String[] adChange = {"-1", "0", "0", "0", "0"};

    /**
     * Example: with the line "1|0|2|0|0" loaded, getADChange(2) returns 2; a position past the end
     * or a non-numeric field returns 0.
     */
    public static int getADChange(int pos) {
        int adchange = 0;
        if (adChange != null && adChange.length > pos) {
            try {
                adchange = Integer.parseInt(adChange[pos]);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return adchange;
    }


    public static void downladActionSwitch() {
        // Reads the cached copy first so values from the previous session apply while the download
        // runs; a failed download leaves them in place.
        readAdChangeFile();
        String folderPath = getSdPath(Myapp.mContext);
        DownloadUtil downloadUtil = new DownloadUtil();
        downloadUtil.download(AD_URL_DETAIL, folderPath, DISMISS_FILE , new DownloadUtil.OnDownloadListener() {
            @Override
            public void onDownloadSuccess(File file) {
                Log.i("xcf","--------onDownloadSuccess--------");
                readAdChangeFile();
            }

            @Override
            public void onDownloading(int i) {

            }

            @Override
            public void onDownloadFailed(Exception e) {

            }
        });
    }

    public static void readAdChangeFile() {
        File desfile = FileUtil.createFile(getSdPath(Myapp.mContext), DISMISS_FILE);
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new FileReader(desfile));
            String line = bufferedReader.readLine();
            if (!UiUtil.isStringNull(line)) {
                // The bar is escaped because split takes a regex; a line with fewer than five
                // fields keeps the previous array.
                String[] tempStrs = line.split("\\|");
                if ((tempStrs != null) && (tempStrs.length >= 5)) {
                    adChange = tempStrs;
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != bufferedReader) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    private static String getSdPath(final Context context) {
        String cachePath;
        // Uses the app's external Downloads directory when storage is mounted or not removable,
        // otherwise the internal cache directory.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !isExternalStorageRemovable()) {
            cachePath = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
        } else {
            cachePath = context.getCacheDir().getAbsolutePath();
        }
        return cachePath;
    }

    @SuppressLint("NewApi")
    private static boolean isExternalStorageRemovable() {
        // Below API 9 the removable check is unavailable, so storage counts as removable and only
        // the mounted state decides.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            return Environment.isExternalStorageRemovable();
        }
        return true;
    }

}
