package com.baidu.ai.base.camera;

import android.graphics.Bitmap;

/**
 * camera listener
 */

public class CameraListener {
    /**
     * common listener for camera page
     */
    public interface CommonListener {
        /**
         * switch to normal camera mode
         */
        void onSwitchCamera();
    }

    /**
     * take picture listener
     */
    public interface TakePictureListener {
        /**
         * take picture success
         *
         * @param bitmap parameters in take picture callback
         */
        void onTakenPicture(Bitmap bitmap);
    }
}
