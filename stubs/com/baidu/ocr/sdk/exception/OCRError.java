// Stand-in for the Baidu OCR SDK error (com.baidu.ocr.sdk.exception.OCRError): why a recognition
// gave no result.
package com.baidu.ocr.sdk.exception;

public class OCRError extends Exception {

    public OCRError(String message) {
        super(message);
    }
}
