/*
 * Single-method callback interface with one no-argument hook named doAfterClose.
 */
package com.lorreza.ocr.minterface;

public interface VideoAdCallback {
    void doAfterClose();
}
