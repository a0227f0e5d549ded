/*
 * Single-method callback interface that hands one string to whoever implements it.
 */
package com.lorreza.ocr.minterface;

public interface OCRCallback {
    void ocrString(String str);
}
