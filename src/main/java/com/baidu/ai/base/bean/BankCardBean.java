/*
 * Holds one bank card number, which the constructor sets and the chaining number() setter
 * overwrites before returning the same bean.
 */
package com.baidu.ai.base.bean;

import java.io.Serializable;

public class BankCardBean implements Serializable {
    String bankCardNumber;

    public BankCardBean(String number) {
        this.bankCardNumber = number;
    }

    public String getBankCardNumber() {
        return bankCardNumber;
    }

    public BankCardBean number(String number) {
        this.bankCardNumber = number;
        return this;
    }
}
