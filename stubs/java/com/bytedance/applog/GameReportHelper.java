// Stand-in for the attribution SDK's (com.bytedance.applog) GameReportHelper: records the events.
package com.bytedance.applog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GameReportHelper {
    /** Events received, oldest first, e.g. "register:mobile:true", "purchase:name:id:1:type:¥:true:6". */
    public static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<String>());

    public static void onEventRegister(String method, boolean isSuccess) {
        EVENTS.add("register:" + method + ":" + isSuccess);
    }

    public static void onEventPurchase(String type, String name, String id, int num, String channel,
                                       String currency, boolean isSuccess, int amount) {
        EVENTS.add("purchase:" + name + ":" + id + ":" + num + ":" + channel + ":" + currency + ":"
                + isSuccess + ":" + amount);
    }
}
