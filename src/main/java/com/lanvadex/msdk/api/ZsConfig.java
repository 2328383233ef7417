/*
 * Two static slots with no logic; packType starts at 0 and pkid at null.
 */
package com.lanvadex.msdk.api;

/**
 * Pack settings read from the config asset at init.
 */
public class ZsConfig {
    public static int packType;
    public static String pkid;
}
