/*
 * The screen implements these. Each success method hands over the TgPlatFormListener together with
 * the result Bundle, and setAutoAccount adds a name and a password. Failures arrive as a type code
 * and a message.
 */
package com.bravaRa.view.imview;

import android.os.Bundle;

import com.lanvadex.msdk.api.listener.TgPlatFormListener;

/**
 * What RyLoginPresenter reports to a login or registration screen.
 */
public interface RyLoginView {
    void registOnsuccess(TgPlatFormListener listener, Bundle bundle);

    void loginOnsuccess(TgPlatFormListener listener, Bundle bundle);

    void setOnfailture(int type, String error);

    void setAutoAccount(TgPlatFormListener listener, Bundle bundle, String name, String pass);

    void findTempAccountSuccess(Bundle bundle);
}
