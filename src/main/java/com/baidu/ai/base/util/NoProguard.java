/*
 * Marker for classes whose names must survive obfuscation.
 */
package com.baidu.ai.base.util;

public interface NoProguard {
}
