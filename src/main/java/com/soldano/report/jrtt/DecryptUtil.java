/*
 * decrypt returns its argument as is, null included.
 */
package com.soldano.report.jrtt;

/**
 * Would reveal the app id that the ZSmultil asset hides. No decoder is written here: the value is
 * returned unchanged.
 */
public class DecryptUtil {
    public static String decrypt(String value) {
        return value;
    }
}
