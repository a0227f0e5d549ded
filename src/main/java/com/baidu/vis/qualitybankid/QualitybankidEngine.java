/*
 * Wraps a native engine that takes raw image bytes with a format, size and orientation and returns
 * a QualityResponse. Static methods handle license, logging and algorithm id, while each instance
 * owns one native engine, tracked by mEngineid. The intended order is initFromAssets or init, then
 * any number of processQualitybankid calls, then uninit. Processing before init returns null, and
 * a second init returns MULTIINIT. initFromAssets copies the fdpresource asset folder into the app
 * cache and passes that folder's path to init. Most wrappers catch native errors and report them
 * as return codes and log lines.
 */
package com.baidu.vis.qualitybankid;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class QualitybankidEngine {

    private static final String TAG = "qualitybankid";

    public static final short LOG_OFF = 0;
    public static final short LOG_CRITICAL = 1;
    public static final short LOG_ERR = 2;
    public static final short LOG_WARN = 3;
    public static final short LOG_INFO = 4;
    public static final short LOG_DEBUG = 5;
    public static final short LOG_TRACE = 6;

    public static final int PIX_NV21 = 1;
    public static final int PIX_NV12 = 2;
    public static final int PIX_RGBA = 10;
    public static final int PIX_BGRA = 11;
    public static final int PIX_RGB = 12;
    public static final int PIX_BGR = 13;

    /**
     * Returned by uninit (UNINITIALIZED) and init (MULTIINIT) when the handle state does not allow
     * the call; kept apart from SUCCESS and NATIVE_ERR.
     */
    public static final int UNINITIALIZED = 10;
    public static final int MULTIINIT = 11;

    public static final int    NATIVE_ERR = 1;
    public static final int    SUCCESS    = 0;

    static {
        // Load failures are caught so the class still initializes; later native calls then throw,
        // and most wrappers below catch that.
        try {
            System.loadLibrary("paddle_light_api_shared");
        } catch (Throwable t) {
            Log.e(TAG, "Load predictor library failed");
            t.printStackTrace();
        }
        Log.i(TAG, "Load predictor library success");

        try {
            System.loadLibrary("qualitybankid");
        } catch (Throwable t) {
            Log.e(TAG, "Load qualitybankid library failed");
            t.printStackTrace();
        }
        Log.i(TAG, "Load qualitybankid library success");
    }

    /**
     * Returns the native result unchanged; if the native call throws, res keeps its starting value
     * of 0.
     */
    public static synchronized int initLicense(String id, String path) {
        int res = 0;
        try {
            res = nativeInitLicense(id, path);
        } catch (Throwable t) {
            Log.e(TAG, "Init license error");
            t.printStackTrace();
        }
        return res;
    }

    public static synchronized int setLogger(int level, String path, boolean direct) {
        // Starts at -1 so a thrown native call ends as NATIVE_ERR; any nonzero native result maps
        // the same way, and only 0 gives SUCCESS.
        int res = -1;
        try {
            res = nativeSetLogger(level, path, direct);
        } catch (Throwable t) {
            Log.e(TAG, "loadLibrary baidu_easymobile_license error");
            t.printStackTrace();
        }
        int ret = 0;
        if (res != 0) {
            Log.e(TAG, "Set logger error");
            ret = NATIVE_ERR;
        }
        return ret;
    }

    /**
     * Has no catch, unlike the other wrappers, so a failed library load reaches the caller as a
     * thrown error.
     */
    public static int getAlgorithmId() {
        return nativeGetAlgorithmId();
    }

    /**
     * Copies one asset to the same relative path under the cache dir, so its parent folder must
     * already exist; returns false if the file cannot be created or on I/O failure.
     */
    private boolean copyAssetAndWrite(Context context, String resourceName) {
        try {
            File cacheDir = context.getCacheDir();
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }
            File outFile = new File(cacheDir, resourceName);
            if (!outFile.exists()) {
                boolean res = outFile.createNewFile();
                if (!res) {
                    return false;
                }
            } else {
                // a non-trivial existing file counts as already copied
                if (outFile.length() > 10) {
                    return true;
                }
            }
            // An existing file of 10 bytes or less falls through to here and is overwritten from
            // the asset, in 1024-byte chunks.
            try (InputStream is = context.getAssets().open(resourceName);
                 FileOutputStream fos = new FileOutputStream(outFile)) {
                byte[] buffer = new byte[1024];
                int byteCount = 0;
                while ((byteCount = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, byteCount);
                }
                fos.flush();
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Removes only direct children; File.delete fails on non-empty subfolders, and the directory
     * itself stays.
     */
    private static void deleteFilesByDirectory(File directory) {
        if (directory != null && directory.exists() && directory.isDirectory()) {
            for (File item : directory.listFiles()) {
                item.delete();
            }
        }
    }

    /**
     * Native engine handle; -1 means no engine exists, and each instance method checks it before
     * any native call.
     */
    private long mEngineid;

    public QualitybankidEngine() {
        mEngineid = -1;
    }

    public synchronized int initFromAssets(Context context) {
        File cacheDir = context.getCacheDir();
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        File resourceDirectory = new File(context.getCacheDir() + "/fdpresource");
        // Clearing first means each asset is normally copied fresh, since copyAssetAndWrite skips
        // existing files larger than 10 bytes.
        QualitybankidEngine.deleteFilesByDirectory(resourceDirectory);
        if (!resourceDirectory.exists()) {
            resourceDirectory.mkdirs();
        }

        String resourceNameArray[] = null;
        {
            // 列出所有asset资源
            AssetManager assetManager = context.getResources().getAssets();
            try {
                resourceNameArray = assetManager.list("fdpresource");
            } catch (Exception e) {
                resourceNameArray = null;
            }
            if (resourceNameArray == null) {
                return -1;
            }
        }

        // Copy results are ignored, so init runs even if some files were not written; on an
        // already initialized engine the files are still rewritten before init returns MULTIINIT.
        for (String resourceName : resourceNameArray) {
            Log.d(TAG, "Resource : " + resourceName);
            copyAssetAndWrite(context, "fdpresource" + "/" + resourceName);
        }
        return init(context.getCacheDir().getAbsolutePath() + "/fdpresource");
    }

    /**
     * Creates the native engine, then loads resources from path. If creation succeeds but loading
     * fails, mEngineid keeps the new handle, so a retry returns MULTIINIT until uninit runs.
     */
    public synchronized int init(String path) {

        int ret = NATIVE_ERR;

        if (-1 != mEngineid) {
            ret = MULTIINIT;
            Log.e(TAG, "Init failed, engine id not null, maybe already inited");
        } else {
            Log.d(TAG, "Init \"" + path + "\"");

            try {
                mEngineid = nativeCreateEngine();
            } catch (Throwable t) {
                Log.e(TAG, "Init error");
                t.printStackTrace();
                mEngineid = -1;
            }

            if (-1 == mEngineid) {
                Log.e(TAG, "Init failed, native func return null");
            } else {
                int res = -1;
                try {
                    Log.d(TAG, "resource path : " + path);
                    res = nativeInitEngine(mEngineid, path);
                } catch (Throwable t) {
                    Log.e(TAG, "Init error");
                    t.printStackTrace();
                }

                if (res != 0) {
                    Log.e(TAG, "Init engine failed");
                } else {
                    ret = SUCCESS;
                }
            }
        }

        return ret;
    }

    /**
     * Tears down in two native steps, uninit then destroy; the handle goes back to -1 only when
     * both return 0, so after a failure the same handle stays for another attempt.
     */
    public synchronized int uninit() {
        int ret = NATIVE_ERR;

        if (-1 == mEngineid) {
            ret = UNINITIALIZED;
            Log.w(TAG, "Uninit engine : engine is null, havn't init, ignore this process");
        } else {
            int res = -1;
            try {
                res = nativeUninitEngine(mEngineid);
            } catch (Throwable t) {
                Log.e(TAG, "Uninit error");
                t.printStackTrace();
            }
            if (res != 0) {
                Log.e(TAG, "Uninit engine failed");

            } else {
                try {
                    res = nativeDestroyEngine(mEngineid);
                } catch (Throwable t) {
                    Log.e(TAG, "Uninit error");
                    t.printStackTrace();
                }

                if (res != 0) {
                    Log.e(TAG, "Uninit engine failed");
                } else {
                    mEngineid = -1;
                    ret = SUCCESS;
                }
            }
        }
        return ret;
    }

    /**
     * Returns null when no engine exists or the native call throws, so callers must check; the
     * instance lock keeps it from overlapping init or uninit.
     */
    public synchronized QualityResponse processQualitybankid(byte[] data, int fmt, int width, int height, int orientation) {
        QualityResponse response = null;
        if (-1 == mEngineid) {
            Log.e(TAG, "Process qualitybankid failed, engine is null, please init at first");
        } else {
            try {
                response = nativeProcessQualitybankid(mEngineid, data, fmt, width, height, orientation);
            } catch (Throwable t) {
                Log.e(TAG, "loadLibrary baidu_easymobile_license error");
                t.printStackTrace();
            }
        }
        return response;
    }

    private static native int nativeSetLogger(int level, String path, boolean direct);

    private static native int nativeInitLicense(String id, String path);

    private static native int nativeGetAlgorithmId();

    private native int nativeInitEngine(long engineid, String path);

    private native long nativeCreateEngine();

    private native int nativeDestroyEngine(long engineid);

    private native int nativeUninitEngine(long engineid);

    private native QualityResponse nativeProcessQualitybankid(long engineid, byte[] data,
                                                  int fmt, int width, int height, int orientation);
}
