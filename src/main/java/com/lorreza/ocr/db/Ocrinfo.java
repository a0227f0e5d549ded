/*
 * A Room entity for the ocrinfo table, one row per saved recognition; RecordFragment opens a row's
 * imgurl and ocrtext in OCRActivity.
 */
package com.lorreza.ocr.db;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One recognition record: the picture, the recognized text and when it was saved.
 */
@Entity(tableName = "ocrinfo")
public class Ocrinfo {
    /**
     * Boxed so that a new record can leave it null and have SQLite assign the next id on insert.
     */
    @PrimaryKey(autoGenerate = true)
    private Integer uid;
    /**
     * The field names are the column names, so renaming one changes the schema that
     * OcrinfoDatabase_Impl checks against the file on open.
     */
    private String imgurl;
    private String ocrtext;
    private String texturl;
    private long time;

    public Integer getUid() {
        return uid;
    }

    public void setUid(Integer uid) {
        this.uid = uid;
    }

    public String getImgurl() {
        return imgurl;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }

    public String getOcrtext() {
        return ocrtext;
    }

    public void setOcrtext(String ocrtext) {
        this.ocrtext = ocrtext;
    }

    public String getTexturl() {
        return texturl;
    }

    public void setTexturl(String texturl) {
        this.texturl = texturl;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
