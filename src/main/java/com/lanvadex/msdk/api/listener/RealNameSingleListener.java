/*
 * Callback pair; the third-party login variant also passes along its RyRegisterViewDialog.
 */
package com.lanvadex.msdk.api.listener;

import android.os.Bundle;

import com.bravaRa.view.RyRegisterViewDialog;

public interface RealNameSingleListener {
    void onCallback_sucees(int code, Bundle bundle);

    void onCallbackThirdLogin(int code, Bundle bundle, RyRegisterViewDialog dialog);
}
