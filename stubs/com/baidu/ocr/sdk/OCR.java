// Stand-in for the Baidu OCR cloud SDK (com.baidu.ocr.sdk.OCR): a small working replacement that
// reads the image with the local `tesseract` command (chi_sim+eng) on a worker thread and answers
// on the main thread. Sign-in (initAccessToken) answers with a locally made token.
package com.baidu.ocr.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.BankCardResult;
import com.baidu.ocr.sdk.model.GeneralResult;
import com.baidu.ocr.sdk.model.OcrRequestParams;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OCR {

    /** Digits with single spaces allowed between them, as a card number is printed in groups. */
    private static final Pattern DIGIT_RUN = Pattern.compile("\\d(?: ?\\d)*");
    /** tesseract's chi_sim model puts spaces between Chinese characters. */
    private static final Pattern HAN_GAP = Pattern.compile("(?<=\\p{IsHan})\\s+(?=\\p{IsHan})");

    private static OCR instance;

    private OCR() {
    }

    public static synchronized OCR getInstance(Context context) {
        if (instance == null) {
            instance = new OCR();
        }
        return instance;
    }

    public void initAccessToken(final OnResultListener<String> listener, Context context) {
        final String token = UUID.randomUUID().toString();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onResult(token);
            }
        });
    }

    public void recognizeGeneralBasic(OcrRequestParams params, OnResultListener<GeneralResult> listener) {
        recognize(params, listener, new Reader<GeneralResult>() {
            @Override
            public GeneralResult read(List<String> lines) {
                return new GeneralResult(lines);
            }
        });
    }

    public void recognizeBankCard(OcrRequestParams params, OnResultListener<BankCardResult> listener) {
        recognize(params, listener, new Reader<BankCardResult>() {
            @Override
            public BankCardResult read(List<String> lines) throws OCRError {
                // The number is the longest digit run on any line with its inner spaces dropped,
                // so '6222 0202 1234' (12 digits) wins over a '12' found elsewhere; Baidu's
                // service reads the card itself and returns more than the number.
                String number = "";
                for (String line : lines) {
                    Matcher m = DIGIT_RUN.matcher(line);
                    while (m.find()) {
                        String digits = m.group().replace(" ", "");
                        if (digits.length() > number.length()) {
                            number = digits;
                        }
                    }
                }
                if (number.isEmpty()) {
                    throw new OCRError("no card number found");
                }
                return new BankCardResult(number);
            }
        });
    }

    private interface Reader<T> {
        T read(List<String> lines) throws OCRError;
    }

    private <T> void recognize(final OcrRequestParams params, final OnResultListener<T> listener, final Reader<T> reader) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Runnable answer;
                try {
                    final T result = reader.read(runTesseract(params.getImageFile()));
                    answer = new Runnable() {
                        @Override
                        public void run() {
                            listener.onResult(result);
                        }
                    };
                } catch (final OCRError e) {
                    answer = new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(e);
                        }
                    };
                }
                new Handler(Looper.getMainLooper()).post(answer);
            }
        }, "ocr-tesseract").start();
    }

    /** The non-blank lines tesseract reads from the image, trimmed. */
    private static List<String> runTesseract(File image) throws OCRError {
        if (image == null || !image.isFile() || !image.canRead()) {
            throw new OCRError("cannot read image file " + image);
        }
        try {
            Process process = new ProcessBuilder("tesseract", image.getAbsolutePath(), "stdout",
                    "-l", "chi_sim+eng").start();
            List<String> lines = new ArrayList<>();
            for (String line : readLines(process.getInputStream())) {
                line = HAN_GAP.matcher(line).replaceAll("").trim();
                if (!line.isEmpty()) {
                    lines.add(line);
                }
            }
            List<String> errors = readLines(process.getErrorStream());
            if (process.waitFor() != 0) {
                throw new OCRError("recognition failed: " + String.join(" ", errors));
            }
            return lines;
        } catch (IOException e) {
            throw new OCRError("recognition failed: " + e.getMessage());
        } catch (InterruptedException e) {
            throw new OCRError("recognition interrupted");
        }
    }

    private static List<String> readLines(InputStream in) throws IOException {
        List<String> lines = new ArrayList<>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
        } finally {
            reader.close();
        }
        return lines;
    }
}
