/*
 * init is created when the class loads, so readers get an empty object rather than null before
 * setup.
 */
package com.lanvadex.msdk.api.sdk;

import com.lanvadex.msdk.api.InitBeanmayi;

/** The SDK's shared init data and the real-name limit of the last login answer. */
public class ZsPlatform {
    public static InitBeanmayi init = new InitBeanmayi();
    public static int realNameLimit;
}
