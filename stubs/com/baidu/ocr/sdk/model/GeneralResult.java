// Stand-in for the Baidu OCR SDK text result (com.baidu.ocr.sdk.model): the lines read, top to
// bottom, as words.
package com.baidu.ocr.sdk.model;

import java.util.List;

public class GeneralResult {

    private final List<String> wordList;

    public GeneralResult(List<String> wordList) {
        this.wordList = wordList;
    }

    public List<String> getWordList() {
        return wordList;
    }
}
