package com.lorreza.ocr.bean;

import java.io.Serializable;

/**
 * One side of an identity card: type 0 front, 1 back, the picture path and the recognized text.
 */
public class CardBean implements Serializable {
    private int type;
    private String path;
    private String cardInfo;

    public CardBean(int type, String path) {
        this.type = type;
        this.path = path;
    }

    public int getType() {
        return type;
    }

    public String getPath() {
        return path;
    }

    public String getCardInfo() {
        return cardInfo;
    }

    public void setCardInfo(String cardInfo) {
        this.cardInfo = cardInfo;
    }
}
