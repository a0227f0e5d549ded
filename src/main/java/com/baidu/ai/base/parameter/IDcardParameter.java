/*
 * Parameter of the ID card screens (IDcardCardActivity).
 */
package com.baidu.ai.base.parameter;

public class IDcardParameter extends BaseParameter {
}
