/*
 * Fixed version strings; OCRManager.getVersion returns SDK_VERSION.
 */
package com.baidu.ai.base.api;

public class OCREnvironment {

    /**
     * SDK版本号
     */
    public final static String SDK_VERSION = "1.3.0.3";

    /**
     * 模型版本号
     */
    public final static String MODEL_VERSION = "1.0";

}
