/*
 * Reads the device's ANDROID_ID from secure settings; FloatViewManager sends it as did in the
 * message-centre address.
 */
package com.lanvadex.means;

import android.content.Context;
import android.provider.Settings;

/**
 * Device identifiers.
 */
public class OutilInfo {
    public String getZsandroidid(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
