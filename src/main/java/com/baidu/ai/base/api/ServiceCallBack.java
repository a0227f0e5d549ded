/*
 * Receives scan output from OCRManager: onEvent for progress such as start and cancel, and
 * onResult once with the image map and log.
 */
package com.baidu.ai.base.api;

import java.util.Map;

public interface ServiceCallBack {

    /**
     * on ocr service result
     *
     * @param result ocr result
     * @param log ocr log
     */
    void onResult(Map<String,String> result, String log);

    /**
     * on ocr service event
     * @param event ocr event
     * @param msg ocr msg
     */
    void onEvent(String event,String msg);

}
