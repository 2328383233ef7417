/*
 * Contract for a reporting channel: an application hook, one hook per Activity lifecycle step, and
 * events for registration, payment and custom types, each with a string map of data.
 */
package com.soldano.report;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;

/**
 * Lifecycle and event reporting of one channel.
 */
public interface Report {
    void onApplication(Context context);

    void onCreate(Activity activity);

    void onStart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void onRestart(Activity activity);

    void onRegisterEvent(Context context, HashMap<String, String> infoData);

    void onPayEvent(Context context, HashMap<String, String> paymode);

    void onCustomEvent(Context context, String eventType, HashMap<String, String> eventData);
}
