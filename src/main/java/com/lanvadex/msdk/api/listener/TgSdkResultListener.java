/*
 * One callback taking a result code and a Bundle.
 */
package com.lanvadex.msdk.api.listener;

import android.os.Bundle;

public interface TgSdkResultListener {
    void onCallback(int code, Bundle bundle);
}
