/*
 * Told when the automatic scan gives up (upload button of the error dialog) and hands over to the
 * manual take-photo screen.
 */
package com.baidu.ai.base.listener;

public interface Detect2TakePhotoListener {
    void detect2TakePhoto();
}
