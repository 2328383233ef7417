/*
 * Process-wide static flags and counters that ZSwanCore reads and writes, plus a synchronized
 * in-memory log that sendLog fills.
 */
package com.lanvadex.msdk;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Shared state of the channel SDK: login-screen flags, the unread message count and the debug log
 * that Ry_TestView lists.
 */
public class BaseZHwanCore {
    public static int count = 0;
    public static boolean isFirstUserApp = false;
    public static boolean isOnClick = false;
    public static boolean isSwitch = false;
    public static String isReport = "";
    public static int unreadCount = 0;
    /**
     * Synchronized so that sendLog can be called from any thread; entries are only ever added
     * here, never removed.
     */
    public static List<String> strings = Collections.synchronizedList(new ArrayList<String>());

    public static void sendLog(String msg) {
        // The "" + msg concatenation turns a null message into "null" instead of throwing.
        Log.d("ZSwanCore", "" + msg);
        strings.add("" + msg);
    }
}
