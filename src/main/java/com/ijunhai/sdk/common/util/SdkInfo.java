/*
 * Properties are loaded from the assets into one shared instance. Until init runs, or if the asset
 * is missing, every getter returns its default.
 */
package com.ijunhai.sdk.common.util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/** The aggregator's settings from its config asset; loaded by ChannelInterface.onCreate. */
public class SdkInfo {
    public static final String CONFIG_FILE = "agent_jh_config.properties";
    private static SdkInfo mInstance;
    private final Properties mConfig = new Properties();

    public static SdkInfo getInstance() {
        if (mInstance == null) {
            mInstance = new SdkInfo();
        }
        return mInstance;
    }

    public void init(Context context) {
        try (InputStream in = context.getAssets().open(CONFIG_FILE)) {
            // Keys from a second init overwrite those already loaded; other keys stay.
            mConfig.load(in);
        } catch (IOException e) {
            Log.d("SdkInfo: no " + CONFIG_FILE + ": " + e);
        }
    }

    public String getGameId() {
        return mConfig.getProperty("game_id", "");
    }

    /** 0 off, 1 on (a certification under review counts as done), 2 strict (only a passed one counts). */
    public int getForceCertification() {
        // trim() lets " 1 " parse; a value that is not a whole number throws
        // NumberFormatException.
        return Integer.parseInt(mConfig.getProperty("force_certification", "0").trim());
    }

    /** Minutes between two heartbeats. */
    public int getHeartBeatSpan() {
        // Defaults to 5 when the key is absent.
        return Integer.parseInt(mConfig.getProperty("heart_beat_span", "5").trim());
    }
}
