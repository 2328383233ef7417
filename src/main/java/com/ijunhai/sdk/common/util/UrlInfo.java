/*
 * Builds the agent endpoint addresses by appending a fixed path to OutilString.BASE_URL, so every
 * address follows the sdk.server property.
 */
package com.ijunhai.sdk.common.util;

import com.lanvadex.means.OutilString;

/** The aggregator's backend URLs, on the one server base. */
public class UrlInfo {
    public static String getAuthUrl() {
        // The string is built anew on each call: a base B gives B/agent/auth.
        return OutilString.BASE_URL + "/agent/auth";
    }

    public static String getOnlineUrl() {
        return OutilString.BASE_URL + "/agent/online";
    }

    public static String getStreamUrl() {
        return OutilString.BASE_URL + "/agent/stream";
    }

    public static String getUserDetailUrl() {
        return OutilString.BASE_URL + "/agent/user_detail";
    }

    public static String getCustomerUrl() {
        return OutilString.BASE_URL + "/agent/customer";
    }
}
