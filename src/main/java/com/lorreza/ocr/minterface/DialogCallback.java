/*
 * Callback interface with three hooks; ControlBean implements it and CloseDialog's confirm button
 * calls close.
 */
package com.lorreza.ocr.minterface;

public interface DialogCallback {
    void clear();
    void close();
    void getFileName(String str);
}
