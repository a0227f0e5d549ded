/*
 * Key names shared by callers of OCRManager.accessService and the scan activities. They cover the
 * map keys a caller supplies, the method values that choose a scan, and the bundle keys for
 * options.
 */
package com.baidu.ai.base.api;

/**
 * Config文件
 */
public class BaiduOCR {
    //身份证接口所需keyidCardQualityKey
    public static final String IDCARD_QUALITY_KEY= "idCardQualityKey";
    //身份证扫描类型：正面 0  反面 1 仅保存照片 2
    public static final String OCR_IDCARD_SIDE_KEY= "side";
    //是否交向内修图
    public static final String OCR_IDCARD_NEED_COMPLETE= "needComplete";
    //银行卡接口所需key
    public static final String BANKCARD_KEY= "bankCardKey";
    //驾驶证接口所需key
    public static final String DRIVERCARD_KEY= "driverCardKey";
    //行驶证接口所需key
    public static final String PERMITCARD_KEY= "permitCardKey";
    //扫描类型
    public static final String METHOD_NAME_KEY= "method";
    //扫描类型取值
    public static final String RECONGNIZE_BANKCARD= "reconginzeBankCard";
    /**
     * accessService compares the method value's toString() to these with equals, so the match is
     * exact and case-sensitive.
     */
    public static final String RECONGNIZE_IDCARD= "reconginzeIDCard";
    public static final String RECONGNIZE_DRIVERCARD= "reconginzeDriverCard";
    public static final String RECONGNIZE_PERMITCARD= "reconginzePermitCard";
    //是否进行编辑
    public static final String OCR_NO_EDIT = "noEdit";
    //是否进行结果页的修改
    public static final String OCR_NO_INPUT = "noInput";
    //是否进行拍一拍
    public static final String OCR_NO_PHOTO = "noPhoto";

}
