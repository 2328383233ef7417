/*
 * Two outcomes: a Bundle on success, or an error text on failure.
 */
package com.lanvadex.msdk.api.listener;

import android.os.Bundle;

public interface ZSResultListener {
    void onSuccess(Bundle bundle);

    void onFailture(String error);
}
