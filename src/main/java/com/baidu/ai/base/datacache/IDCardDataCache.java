/*
 * Holds five strings for the front, back and portrait of an ID card in a single shared instance
 * that is reachable only through getInstance(). Values written through the chaining setters stay
 * visible to every later getter call until clearCacheData() sets all five back to null.
 */
package com.baidu.ai.base.datacache;

public class IDCardDataCache {

    private String frontBitmapBase64;
    private String frontOriginBase64;
    private String backImageBase64;
    private String backOriginBase64;
    private String portraitBitmapBase64;

    /**
     * Private, so no second cache can exist beside the holder's instance.
     */
    private IDCardDataCache() {

    }

    private static final class Holder {
        /**
         * The JVM initializes Holder once, on the first getInstance() call, so every caller gets
         * the same object without explicit locking.
         */
        private static final IDCardDataCache instance = new IDCardDataCache();
    }

    public static IDCardDataCache getInstance() {
        return Holder.instance;
    }

    public String getFrontBitmapBase64() {
        return frontBitmapBase64;
    }

    public IDCardDataCache setFrontBitmapBase64(String frontBitmapBase64) {
        this.frontBitmapBase64 = frontBitmapBase64;
        // Returns the singleton, which is this same object, so setter calls can be chained.
        return Holder.instance;
    }

    public String getFrontOriginBase64() {
        return frontOriginBase64;
    }

    public String getPortraitBitmapBase64() {
        return portraitBitmapBase64;
    }

    public IDCardDataCache setFrontOriginBase64(String frontOriginBase64) {
        this.frontOriginBase64 = frontOriginBase64;
        return Holder.instance;
    }

    public String getBackImageBase64() {
        return backImageBase64;
    }

    public IDCardDataCache setBackImageBase64(String backImageBase64) {
        this.backImageBase64 = backImageBase64;
        return Holder.instance;
    }

    public String getBackOriginBase64() {
        return backOriginBase64;
    }

    public IDCardDataCache setBackOriginBase64(String backOriginBase64) {
        this.backOriginBase64 = backOriginBase64;
        return Holder.instance;
    }

    public IDCardDataCache setPortraitBitmapBase64(String portraitBitmapBase64) {
        this.portraitBitmapBase64 = portraitBitmapBase64;
        return Holder.instance;
    }

    public void clearCacheData() {
        frontBitmapBase64 = null;
        frontOriginBase64 = null;
        backImageBase64 = null;
        backOriginBase64 = null;
        portraitBitmapBase64 = null;
    }
}
