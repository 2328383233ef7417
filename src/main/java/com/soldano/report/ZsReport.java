/*
 * Lazy proxy for reporting. getInstance hands out one shared object, and every Report call first
 * asks report(context) for the delegate, then forwards with the same arguments. The delegate is
 * chosen on the first call only and kept for the life of the process. BaseZHwanCore.isReport must
 * therefore already hold its value by then; a later change has no effect.
 */
package com.soldano.report;

import android.app.Activity;
import android.content.Context;

import com.lanvadex.msdk.BaseZHwanCore;
import com.soldano.report.jrtt.JrttReport;

import java.util.HashMap;

/**
 * The report the SDK talks to: on its first call it reads the ZSmultil asset and forwards every
 * call to JrttReport when isReport is "1", else to RyReport.
 */
public class ZsReport implements Report {
    private static ZsReport instance;
    private Report report;

    /**
     * Synchronized so that two threads asking at once still share one instance.
     */
    public static synchronized ZsReport getInstance() {
        if (instance == null) {
            instance = new ZsReport();
        }
        return instance;
    }

    private synchronized Report report(Context context) {
        if (report == null) {
            // JrttReport needs both channel data and an isReport of exactly "1". A null isReport
            // just fails the equals test, and every other case gets RyReport.
            boolean jrtt = ReportData.getChannelData(context) != null && "1".equals(BaseZHwanCore.isReport);
            report = jrtt ? new JrttReport() : new RyReport();
            // Logs the chosen delegate, which happens once per process.
            BaseZHwanCore.sendLog("ZsReport: " + report.getClass().getSimpleName());
        }
        return report;
    }

    @Override
    public void onApplication(Context context) {
        report(context).onApplication(context);
    }

    @Override
    public void onCreate(Activity activity) {
        report(activity).onCreate(activity);
    }

    @Override
    public void onStart(Activity activity) {
        report(activity).onStart(activity);
    }

    @Override
    public void onResume(Activity activity) {
        report(activity).onResume(activity);
    }

    @Override
    public void onPause(Activity activity) {
        report(activity).onPause(activity);
    }

    @Override
    public void onStop(Activity activity) {
        report(activity).onStop(activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        report(activity).onDestroy(activity);
    }

    @Override
    public void onRestart(Activity activity) {
        report(activity).onRestart(activity);
    }

    @Override
    public void onRegisterEvent(Context context, HashMap<String, String> infoData) {
        report(context).onRegisterEvent(context, infoData);
    }

    @Override
    public void onPayEvent(Context context, HashMap<String, String> paymode) {
        report(context).onPayEvent(context, paymode);
    }

    @Override
    public void onCustomEvent(Context context, String eventType, HashMap<String, String> eventData) {
        report(context).onCustomEvent(context, eventType, eventData);
    }
}
