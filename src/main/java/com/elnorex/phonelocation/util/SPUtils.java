/*
 * Writes a value through SharePreferenceUtils.put, so it is typed the same way.
 */
package com.elnorex.phonelocation.util;

public class SPUtils {

    public static void setParam(String key, Object value) {
        SharePreferenceUtils.put(key, value);
    }
}
