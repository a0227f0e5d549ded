/*
 * Keeps two bank card strings in one process-wide instance, which the holder class creates on the
 * first getInstance() call. Setters return that instance for chaining, and the values stay until
 * clearDataCache() resets both to null.
 */
package com.baidu.ai.base.datacache;

/**
 * bankcard data cache
 */
public class BankCardDataCache {
    private String bankCardImage;
    private String bankCardOrigin;

    /**
     * Private, so getInstance() is the only way to reach the shared object.
     */
    private BankCardDataCache(){

    }

    private static final class Holder {
        private static final BankCardDataCache instance = new BankCardDataCache();
    }

    public static BankCardDataCache getInstance() {
        return Holder.instance;
    }

    public String getBankCardImage() {
        return bankCardImage;
    }

    public BankCardDataCache setBankCardImage(String bankCardImage) {
        this.bankCardImage = bankCardImage;
        return Holder.instance;
    }

    public String getBankCardOrigin() {
        return bankCardOrigin;
    }

    public BankCardDataCache setBankCardOrigin(String bankCardOrigin) {
        this.bankCardOrigin = bankCardOrigin;
        return Holder.instance;
    }

    /**
     * Values set earlier stay in the shared instance until this is called.
     */
    public void clearDataCache(){
        bankCardImage = null;
        bankCardOrigin = null;
    }
}
