/*
 * Defines a camera abstraction that callers drive through open, preview and close steps, feeding
 * frames to a SurfaceTexture and handing captured pictures back through a
 * CameraListener.TakePictureListener callback instead of a return value.
 */
package com.baidu.ai.base.camera;

import android.graphics.SurfaceTexture;

/**
 * camera proxy interface
 */

public interface ICameraProxy {
    void openCamera();

    void startPreview();

    void startPreviewForce();

    void stopPreview();

    void closeCamera();

    void toggleFlash(boolean isFlashOpen);

    void setDisplayRotation(int rotate);

    void setSurfaceTexture(SurfaceTexture st);

    void setEventListener(CameraListener.CommonListener commonListener);

    int getStatus();

    /**
     * take picture interface
     * @param listener take picture listener
     */
    void takePicture(CameraListener.TakePictureListener listener);
}
