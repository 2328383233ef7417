/*
 * Every message goes to logcat at debug level under agent_jh; a null message prints as "null".
 */
package com.ijunhai.sdk.common.util;

public class Log {
    private static final String TAG = "agent_jh";

    public static void d(String msg) {
        android.util.Log.d(TAG, String.valueOf(msg));
    }
}
