/*
 * Checks text against whole-string patterns: an 11-digit number such as 13812345678, or any
 * character outside A-Z, a-z and 0-9.
 */
package com.elnorex.phonelocation.util;

public class AppValidationMgr {

    public static boolean isPhone(String text) {
        return text != null && text.matches("1[3-9][0-9]{9}");
    }

    public static boolean hasSpecialCharacter(String text) {
        return text != null && !text.matches("[A-Za-z0-9]*");
    }
}
