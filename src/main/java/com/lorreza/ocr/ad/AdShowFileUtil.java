/*
 * Keeps a one-line show switch in isShow, read from a hidden file under the app's storage path and
 * refreshed from a remote copy. downladActionSwitch first loads whatever copy is already on disk,
 * then downloads a new one under the same file name, re-reads it and tells the caller to redraw.
 */
package com.lorreza.ocr.ad;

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

public class AdShowFileUtil {
    public static final String AD_CONTROL_URL = "http://user.adconfig.example/loupe/loupe_contrl_show.txt";
    public static final String AD_CONTROL_FILENAME = ".symconf_ls";
    /**
     * Holds the first line of the control file exactly as read, with no trimming or parsing; it
     * stays null until a read succeeds, and reading an empty file sets it to null because readLine
     * returns null at end of stream.
     */
    public static String isShow = null;

    public static void downladActionSwitch(final NewsCallback newsCallback) {
        // Reads the saved copy before the download so isShow has the last known value at once; if
        // the download fails, isShow keeps that value and refreshGrid is not called.
        readAdChangeFile();
        String folderPath = UiUtil.getSdPath(Myapp.mContext);
        DownloadUtil downloadUtil = new DownloadUtil();
        downloadUtil.download(AD_CONTROL_URL, folderPath, AD_CONTROL_FILENAME, new DownloadUtil.OnDownloadListener() {
            @Override
            public void onDownloadSuccess(File file) {
                Log.i("xcf", "--------onDownloadSuccess--------");
                readAdChangeFile();
                if (newsCallback != null) {
                    newsCallback.refreshGrid();
                }
            }

            @Override
            public void onDownloading(int progress) {

            }

            @Override
            public void onDownloadFailed(Exception e) {

            }
        });
    }

    public static void readAdChangeFile() {
        String sdPath = UiUtil.getSdPath(Myapp.mContext);
        File file = FileUtil.createFile(sdPath, AD_CONTROL_FILENAME);
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new FileReader(file));
            // Only the first line is used; any later lines in the file are ignored.
            isShow = bufferedReader.readLine();
            Log.i("xcf", "isShow:" + isShow);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public interface NewsCallback {
        void refreshGrid();
    }
}
