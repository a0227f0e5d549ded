/*
 * ICameraProxy over android.hardware.Camera (the back camera) for a portrait preview surface of
 * the size given to the constructor. Pictures are preview frames: each takePicture asks the camera
 * for the next frame, which comes back as a portrait ARGB bitmap of getCameraSize() turned upright
 * (height x width of that size), the pixel space BaseActivity crops in. Camera calls from other
 * threads (the timers) are posted to the main thread, and the camera answers on it too.
 * Status: 0 closed, 1 open, 2 previewing.
 */
package com.baidu.ai.base.camera;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import com.baidu.ai.base.util.AutoTrigger;
import com.baidu.ai.base.util.LogUtil;

import java.io.IOException;
import java.util.List;

public class CameraProxy1 implements ICameraProxy {
    private static final String TAG = "CameraProxy1";
    private static final int STATUS_CLOSED = 0;
    private static final int STATUS_OPENED = 1;
    private static final int STATUS_PREVIEWING = 2;
    /** Largest preview area chosen, so that frame conversion stays quick. */
    private static final int MAX_PREVIEW_AREA = 1920 * 1080;

    private final int viewWidth;
    private final int viewHeight;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Camera mCamera;
    private Camera.Size previewSize;
    private SurfaceTexture surfaceTexture;
    private CameraListener.CommonListener commonListener;
    private CameraListener.TakePictureListener pendingListener;
    private volatile int status = STATUS_CLOSED;
    /** Display rotation in degrees (0, 90, 180, 270) set by setDisplayRotation. */
    private int displayRotation;
    private int sensorOrientation = 90;
    /** Clockwise degrees from the sensor's frame to the upright picture. */
    private int frameRotation = 90;
    private boolean focusByTimer;

    private final Camera.PreviewCallback frameCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            CameraListener.TakePictureListener listener = pendingListener;
            pendingListener = null;
            if (listener == null || previewSize == null) {
                return;
            }
            int w = previewSize.width;
            int h = previewSize.height;
            if (data == null || data.length < w * h * 3 / 2) {
                return;
            }
            listener.onTakenPicture(nv21ToBitmap(data, w, h, frameRotation));
        }
    };

    public CameraProxy1(int width, int height) {
        this.viewWidth = width;
        this.viewHeight = height;
    }

    /**
     * Opens the back camera and sets its preview size, focus and orientation. Throws a
     * RuntimeException when no camera can be opened (refused permission, in use, none).
     */
    @Override
    public void openCamera() {
        if (mCamera != null) {
            return;
        }
        int cameraId = -1;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                cameraId = i;
                sensorOrientation = info.orientation;
                break;
            }
        }
        Camera camera = cameraId >= 0 ? Camera.open(cameraId) : Camera.open();
        if (camera == null) {
            throw new RuntimeException("no back camera");
        }
        mCamera = camera;
        status = STATUS_OPENED;
        Camera.Parameters params = camera.getParameters();
        Camera.Size size = choosePreviewSize(params.getSupportedPreviewSizes());
        if (size != null) {
            params.setPreviewSize(size.width, size.height);
        }
        params.setPreviewFormat(ImageFormat.NV21);
        List<String> focusModes = params.getSupportedFocusModes();
        focusByTimer = false;
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        } else if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            focusByTimer = true;
        }
        try {
            camera.setParameters(params);
        } catch (RuntimeException e) {
            LogUtil.error(TAG, "camera parameters refused: " + e.getMessage());
        }
        previewSize = camera.getParameters().getPreviewSize();
        applyOrientation();
        camera.setErrorCallback(new Camera.ErrorCallback() {
            @Override
            public void onError(int error, Camera camera) {
                LogUtil.error(TAG, "camera error " + error);
                if (commonListener != null) {
                    commonListener.onSwitchCamera();
                }
            }
        });
        if (surfaceTexture != null) {
            setSurfaceTexture(surfaceTexture);
        }
    }

    /**
     * The chosen preview size (landscape, width the longer side); null before the first open.
     */
    public Camera.Size getCameraSize() {
        return previewSize;
    }

    /**
     * The supported size whose shape is closest to the (portrait) view's, the larger one on a tie,
     * no larger than MAX_PREVIEW_AREA when a smaller one fits as well.
     */
    private Camera.Size choosePreviewSize(List<Camera.Size> sizes) {
        if (sizes == null || sizes.isEmpty() || viewWidth <= 0 || viewHeight <= 0) {
            return null;
        }
        float target = (float) Math.max(viewWidth, viewHeight) / Math.min(viewWidth, viewHeight);
        Camera.Size best = null;
        float bestDiff = Float.MAX_VALUE;
        for (Camera.Size s : sizes) {
            if (s.width * s.height > MAX_PREVIEW_AREA) {
                continue;
            }
            float diff = Math.abs((float) Math.max(s.width, s.height) / Math.min(s.width, s.height) - target);
            if (best == null || diff < bestDiff - 0.01f
                    || (Math.abs(diff - bestDiff) <= 0.01f && s.width * s.height > best.width * best.height)) {
                best = s;
                bestDiff = diff;
            }
        }
        return best != null ? best : sizes.get(0);
    }

    private void applyOrientation() {
        frameRotation = (sensorOrientation - displayRotation + 360) % 360;
        if (mCamera != null) {
            mCamera.setDisplayOrientation(frameRotation);
        }
    }

    /**
     * Starts the preview; after closeCamera it opens the camera again on the surface set before.
     */
    @Override
    public void startPreview() {
        if (mCamera == null) {
            try {
                openCamera();
            } catch (RuntimeException e) {
                LogUtil.error(TAG, "camera reopen failed: " + e.getMessage());
                return;
            }
        }
        if (status != STATUS_PREVIEWING) {
            mCamera.startPreview();
            status = STATUS_PREVIEWING;
        }
        if (focusByTimer) {
            AutoTrigger.createAutoFocusTimerTask(new Runnable() {
                @Override
                public void run() {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mCamera != null && status == STATUS_PREVIEWING) {
                                try {
                                    mCamera.autoFocus(null);
                                } catch (RuntimeException e) {
                                    LogUtil.error(TAG, "autofocus failed: " + e.getMessage());
                                }
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Starts the preview even when it is taken to be running already.
     */
    @Override
    public void startPreviewForce() {
        if (status == STATUS_PREVIEWING) {
            status = STATUS_OPENED;
        }
        startPreview();
    }

    @Override
    public void stopPreview() {
        AutoTrigger.cancelAutoFocusTimer();
        if (mCamera != null && status == STATUS_PREVIEWING) {
            mCamera.stopPreview();
            status = STATUS_OPENED;
        }
    }

    @Override
    public void closeCamera() {
        stopPreview();
        pendingListener = null;
        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
            mCamera.release();
            mCamera = null;
        }
        status = STATUS_CLOSED;
    }

    /**
     * Torch on or off, where the camera has a flash.
     */
    @Override
    public void toggleFlash(boolean isFlashOpen) {
        if (mCamera == null) {
            return;
        }
        Camera.Parameters params = mCamera.getParameters();
        List<String> flashModes = params.getSupportedFlashModes();
        String mode = isFlashOpen ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF;
        if (flashModes != null && flashModes.contains(mode)) {
            params.setFlashMode(mode);
            mCamera.setParameters(params);
        }
    }

    @Override
    public void setDisplayRotation(int rotate) {
        displayRotation = rotate;
        applyOrientation();
    }

    @Override
    public void setSurfaceTexture(SurfaceTexture st) {
        surfaceTexture = st;
        if (mCamera != null) {
            try {
                mCamera.setPreviewTexture(st);
            } catch (IOException e) {
                LogUtil.error(TAG, "preview surface refused: " + e.getMessage());
            }
        }
    }

    @Override
    public void setEventListener(CameraListener.CommonListener commonListener) {
        this.commonListener = commonListener;
    }

    @Override
    public int getStatus() {
        return status;
    }

    /**
     * Hands the next preview frame to the listener. Nothing comes back while the preview is not
     * running.
     */
    @Override
    public void takePicture(final CameraListener.TakePictureListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mCamera != null && status == STATUS_PREVIEWING) {
                    pendingListener = listener;
                    mCamera.setOneShotPreviewCallback(frameCallback);
                }
            }
        });
    }

    /**
     * An NV21 frame of width x height as an ARGB bitmap turned clockwise by rotation degrees.
     */
    private static Bitmap nv21ToBitmap(byte[] data, int width, int height, int rotation) {
        boolean quarter = rotation == 90 || rotation == 270;
        int outWidth = quarter ? height : width;
        int outHeight = quarter ? width : height;
        int[] pixels = new int[width * height];
        int frameSize = width * height;
        for (int y = 0; y < height; y++) {
            int uvIndex = frameSize + (y >> 1) * width;
            int u = 0;
            int v = 0;
            for (int x = 0; x < width; x++) {
                int luma = Math.max(0, (0xff & data[y * width + x]) - 16);
                if ((x & 1) == 0) {
                    v = (0xff & data[uvIndex++]) - 128;
                    u = (0xff & data[uvIndex++]) - 128;
                }
                int y1192 = 1192 * luma;
                int r = clamp(y1192 + 1634 * v);
                int g = clamp(y1192 - 833 * v - 400 * u);
                int b = clamp(y1192 + 2066 * u);
                int argb = 0xff000000 | ((r << 6) & 0xff0000) | ((g >> 2) & 0xff00) | ((b >> 10) & 0xff);
                int ox;
                int oy;
                switch (rotation) {
                    case 90:
                        ox = height - 1 - y;
                        oy = x;
                        break;
                    case 180:
                        ox = width - 1 - x;
                        oy = height - 1 - y;
                        break;
                    case 270:
                        ox = y;
                        oy = width - 1 - x;
                        break;
                    default:
                        ox = x;
                        oy = y;
                        break;
                }
                pixels[oy * outWidth + ox] = argb;
            }
        }
        return Bitmap.createBitmap(pixels, outWidth, outHeight, Bitmap.Config.ARGB_8888);
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : (value > 262143 ? 262143 : value);
    }
}
