/*
 * One callback per platform step (init, login, pay, account change, exit and logout), each with a
 * result code and a Bundle.
 */
package com.lanvadex.msdk.api.listener;

import android.os.Bundle;

public interface TgPlatFormListener {
    void InitCallback(int code, Bundle bundle);

    void LoginCallback(int code, Bundle bundle);

    void payCallback(int code, Bundle bundle);

    void ChangeAccountCallback(int code, Bundle bundle);

    void ExitCallback(int code, Bundle bundle);

    void LoginOutCallback(int code, Bundle bundle);
}
