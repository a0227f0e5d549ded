// Stand-in for the Baidu OCR SDK callback (com.baidu.ocr.sdk.OnResultListener): one answer per
// request, on the main thread.
package com.baidu.ocr.sdk;

import com.baidu.ocr.sdk.exception.OCRError;

public interface OnResultListener<T> {
    void onResult(T result);

    void onError(OCRError error);
}
