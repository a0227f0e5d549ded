/*
 * Single-method callback interface that hands a path string to whoever implements it.
 */
package com.lorreza.ocr.minterface;

public interface RealOcrCallback {
    void ocrPath(String path);
}
