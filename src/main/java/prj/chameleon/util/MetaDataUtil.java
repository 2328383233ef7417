/*
 * init reads channel_id and game_channel_id from the application's manifest meta-data. Before init
 * runs, or when the manifest has no meta-data, both getters return empty strings. One instance is
 * created lazily and shared by all callers.
 */
package prj.chameleon.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/** The channel ids from the manifest's meta-data; loaded by ChannelInterface.onCreate. */
public class MetaDataUtil {
    private static MetaDataUtil mInstance;
    private String mChannelId = "";
    private String mGameChannelId = "";

    public static MetaDataUtil getInstance() {
        if (mInstance == null) {
            mInstance = new MetaDataUtil();
        }
        return mInstance;
    }

    public void init(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData != null) {
                // String.valueOf accepts any type, so a numeric meta-data value still becomes its
                // digits.
                mChannelId = String.valueOf(metaData.get("channel_id"));
                mGameChannelId = String.valueOf(metaData.get("game_channel_id"));
            }
        } catch (PackageManager.NameNotFoundException e) {
            // On this failure, the ids keep whatever values they held before.
            e.printStackTrace();
        }
    }

    public String getChannelId() {
        return mChannelId;
    }

    public String getGameChannelId() {
        return mGameChannelId;
    }
}
