/*
 * Options of one scan screen. BaseActivity fills them from the "extra" bundle that OCRManager (or a
 * hand-over to the manual screen) puts in the intent; the subclasses of BaseActivity read them.
 */
package com.baidu.ai.base.parameter;

public class BaseParameter {
    /**
     * Height to width ratio of the card frame: an ID-1 card (bank card, ID card) is 54 x 85.6 mm.
     */
    private static final float CARD_RATIO = 0.63f;

    /** take_picture_type: 0 automatic capture, 1 manual capture. */
    private int type;
    private String method;
    /** mask_type: 0 both ID card sides, 1 front, 2 back, 3 bank card. */
    private int maskType;
    private int noEdit;
    private int noInput;
    private int noPhoto;
    private int needComplete;
    private String bankCardKey;
    private String idCardKey;
    private String idCardFigureKey;
    private String permitCardKey;
    private String driverCardKey;
    private String idCardQualityKey;
    private String resultImagePath;
    /** Text the mask view shows under the card frame. */
    private String defaultTip = "";

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public int getMaskType() {
        return maskType;
    }

    public void setMaskType(int maskType) {
        this.maskType = maskType;
    }

    public int getNoEdit() {
        return noEdit;
    }

    public void setNoEdit(int noEdit) {
        this.noEdit = noEdit;
    }

    public void setNoInput(int noInput) {
        this.noInput = noInput;
    }

    public int getNoPhoto() {
        return noPhoto;
    }

    public void setNoPhoto(int noPhoto) {
        this.noPhoto = noPhoto;
    }

    public void setNeedComplete(int needComplete) {
        this.needComplete = needComplete;
    }

    public String getBankCardKey() {
        return bankCardKey;
    }

    public void setBankCardKey(String bankCardKey) {
        this.bankCardKey = bankCardKey;
    }

    public void setIdCardKey(String idCardKey) {
        this.idCardKey = idCardKey;
    }

    public void setIdCardFigureKey(String idCardFigureKey) {
        this.idCardFigureKey = idCardFigureKey;
    }

    public void setPermitCardKey(String permitCardKey) {
        this.permitCardKey = permitCardKey;
    }

    public void setDriverCardKey(String driverCardKey) {
        this.driverCardKey = driverCardKey;
    }

    public void setIdCardQualityKey(String idCardQualityKey) {
        this.idCardQualityKey = idCardQualityKey;
    }

    public void setResultImagePath(String resultImagePath) {
        this.resultImagePath = resultImagePath;
    }

    public String getDefaultTip() {
        return defaultTip;
    }

    public void setDefaultTip(String defaultTip) {
        this.defaultTip = defaultTip;
    }

    public float getRatio() {
        return CARD_RATIO;
    }
}
