/*
 * Fetches a one-line remote control value and keeps it in limitDate. The cached file is read
 * first, then a new copy is downloaded to the same name and read again on success. The reads and
 * the download all use UiUtil.getSdPath, so they agree on the folder.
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

public class AdControlFileUtil {
    public static final String AD_CONTROL_FILENAME = ".symconf_ocr";
    public static final String AD_CONTROL_URL = "http://user.ocrapp.example/loupe/loupe_contrl_ad12.txt";
    /**
     * Raw first line of the file; null before the first read and when the file is empty, unchanged
     * when the file cannot be opened.
     */
    public static String limitDate;
    public static void downladActionSwitch() {
        readAdChangeFile();
        String folderPath = UiUtil.getSdPath(Myapp.mContext);
        DownloadUtil downloadUtil = new DownloadUtil();
        // Download failures are ignored, which leaves the value from the cached read in place.
        downloadUtil.download(AD_CONTROL_URL, folderPath, AD_CONTROL_FILENAME , new DownloadUtil.OnDownloadListener() {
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
        File desfile = FileUtil.createFile( UiUtil.getSdPath(Myapp.mContext), AD_CONTROL_FILENAME);
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new FileReader(desfile));
            String line = bufferedReader.readLine();
            // Stored as text, without parsing or checking.
            limitDate = line;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }  catch (NumberFormatException e) {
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
}
