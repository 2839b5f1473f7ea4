/*
 * Tells whether a string is null or has no characters.
 */
package com.cydelor.common.utils;

public class StreamCipher {
    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }
}
