/*
 * Downloads one URL into folder/name on a new thread. It writes to name.tmp first and renames that
 * over the target only after a 200 response and a full copy. Results are posted to a main-looper
 * Handler, so every listener call runs on the main thread. On any failure the temp file is removed
 * and onDownloadFailed gets the exception.
 */
package com.lorreza.ocr.util;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a file on a background thread and reports on the main thread. The file is written
 * beside the target first, so a failed download leaves the earlier copy in place.
 */
public class DownloadUtil {

    public interface OnDownloadListener {
        void onDownloadSuccess(File file);

        /** Percent done, when the server tells the length. */
        void onDownloading(int progress);

        void onDownloadFailed(Exception e);
    }

    public void download(final String url, final String folder, final String name, final OnDownloadListener listener) {
        // Bound to the main looper rather than the caller's, so download may be called from any
        // thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread() {
            @Override
            public void run() {
                // Kept in the same folder as the target so that the final rename stays on one file
                // system.
                File tempFile = new File(folder, name + ".tmp");
                HttpURLConnection connection = null;
                try {
                    FileUtil.mkDirs(folder);
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    // Allows ten seconds for connecting and ten for each read; a timeout throws
                    // and ends in onDownloadFailed.
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
                    }
                    FileUtil.copy(connection.getInputStream(), tempFile);
                    final File file = new File(folder, name);
                    // Reads as (exists and delete fails) or rename fails; for example, a target
                    // that cannot be deleted throws before any rename is tried.
                    if (file.exists() && !file.delete() || !tempFile.renameTo(file)) {
                        throw new IOException("cannot replace " + file);
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDownloadSuccess(file);
                        }
                    });
                } catch (final Exception e) {
                    tempFile.delete();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDownloadFailed(e);
                        }
                    });
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }.start();
    }
}
