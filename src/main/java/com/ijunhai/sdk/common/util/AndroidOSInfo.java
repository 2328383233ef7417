/*
 * Returns the platform's release string, such as "13", unchanged.
 */
package com.ijunhai.sdk.common.util;

import android.os.Build;

public class AndroidOSInfo {
    public static String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }
}
