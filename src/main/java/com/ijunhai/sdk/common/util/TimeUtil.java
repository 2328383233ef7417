/*
 * Gives the current wall-clock time in whole seconds, truncated rather than rounded.
 */
package com.ijunhai.sdk.common.util;

public class TimeUtil {
    /** Seconds since the epoch. */
    public static long unixTime() {
        return System.currentTimeMillis() / 1000;
    }
}
