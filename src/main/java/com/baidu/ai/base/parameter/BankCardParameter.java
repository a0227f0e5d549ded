/*
 * Parameter of the bank card screens (BankCardActivity).
 */
package com.baidu.ai.base.parameter;

public class BankCardParameter extends BaseParameter {
}
