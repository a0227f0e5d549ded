package com.lorreza.ocr.ui;

import android.content.Context;

import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.BankCardResult;
import com.baidu.ocr.sdk.model.GeneralResult;
import com.baidu.ocr.sdk.model.OcrRequestParams;

import java.io.File;

/**
 * Runs recognition of an image file through the OCR SDK and hands the text to show to the
 * listener on the main thread: the words one per line, each line ending in "\n", so that two ID
 * card sides put together stay apart; for a bank card the card number. On an error the listener
 * gets the error's message, so a caller's progress dialog always closes.
 */
public class RecognizeService {

    public interface ServiceListener {
        void onResult(String result);
    }

    public static void recGeneralBasic(Context context, String path, ServiceListener listener) {
        recLines(context, path, listener);
    }

    public static void recIDCardFront(Context context, String path, ServiceListener listener) {
        recLines(context, path, listener);
    }

    public static void recIDCardBack(Context context, String path, ServiceListener listener) {
        recLines(context, path, listener);
    }

    public static void recBankCard(Context context, String path, final ServiceListener listener) {
        OCR.getInstance(context).recognizeBankCard(params(path), new OnResultListener<BankCardResult>() {
            @Override
            public void onResult(BankCardResult result) {
                listener.onResult(result.getBankCardNumber());
            }

            @Override
            public void onError(OCRError error) {
                listener.onResult(error.getMessage());
            }
        });
    }

    /**
     * A card side is read like any text, so its fields come back as the lines of the picture.
     */
    private static void recLines(Context context, String path, final ServiceListener listener) {
        OCR.getInstance(context).recognizeGeneralBasic(params(path), new OnResultListener<GeneralResult>() {
            @Override
            public void onResult(GeneralResult result) {
                StringBuilder sb = new StringBuilder();
                for (String words : result.getWordList()) {
                    sb.append(words).append("\n");
                }
                listener.onResult(sb.toString());
            }

            @Override
            public void onError(OCRError error) {
                listener.onResult(error.getMessage());
            }
        });
    }

    private static OcrRequestParams params(String path) {
        OcrRequestParams params = new OcrRequestParams();
        params.setImageFile(new File(path));
        return params;
    }
}
