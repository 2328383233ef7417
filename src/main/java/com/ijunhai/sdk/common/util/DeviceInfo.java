/*
 * Reads device facts for the aggregator: screen, identifiers, CPU, storage and memory. One
 * instance is kept per application context and holds only that context. The MAC, IMSI and IMEI
 * getters return "" instead of null or an exception when the permission or the interface is
 * missing. Build values and ANDROID_ID are passed through as they come.
 */
package com.ijunhai.sdk.common.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.net.NetworkInterface;
import java.util.Collections;

/** What the device tells about itself; empty where the app may not ask. */
public class DeviceInfo {
    private static DeviceInfo mInstance;
    private final Context mContext;

    private DeviceInfo(Context context) {
        // Keeps the application context, so the cached instance holds no Activity.
        mContext = context.getApplicationContext();
    }

    public static DeviceInfo getInstance(Context context) {
        // A different application context replaces the instance; the same one reuses it.
        if (mInstance == null || mInstance.mContext != context.getApplicationContext()) {
            mInstance = new DeviceInfo(context);
        }
        return mInstance;
    }

    public String getScreenSize() {
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        // Pixels in the current orientation, width first, e.g. "1080x2340".
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }

    /** ANDROID_ID, as the device gives it. */
    public String getDeviceUUID() {
        return Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public String getMacAddress() {
        try {
            // Only the interface named wlan0 with a hardware address counts; when none matches,
            // the loop ends and "" is returned.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = ni.getHardwareAddress();
                if ("wlan0".equals(ni.getName()) && mac != null) {
                    StringBuilder sb = new StringBuilder();
                    for (byte b : mac) {
                        // Each byte is masked to 0 to 255 and printed as two upper-case hex
                        // digits, with a colon before every byte but the first; e.g. the bytes
                        // 0x02 and -1 give "02:FF".
                        sb.append(sb.length() > 0 ? ":" : "").append(String.format("%02X", b & 0xff));
                    }
                    return sb.toString();
                }
            }
        } catch (Exception e) {
            // Log here is the package's own class, which tags the line agent_jh.
            Log.d("getMacAddress: " + e);
        }
        return "";
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public String getIMSI() {
        // The permission is checked before the call; the SecurityException catch still turns a
        // refusal into "".
        if (!canReadPhoneState()) {
            return "";
        }
        try {
            String imsi = ((TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
            return imsi == null ? "" : imsi;
        } catch (SecurityException e) {
            return "";
        }
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public String getIMEI() {
        if (!canReadPhoneState()) {
            return "";
        }
        try {
            String imei = ((TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            return imei == null ? "" : imei;
        } catch (SecurityException e) {
            return "";
        }
    }

    private boolean canReadPhoneState() {
        // checkCallingOrSelfPermission also counts this process's own grant when no IPC caller is
        // involved.
        return mContext.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
    }

    /** The "Hardware" or "model name" line of /proc/cpuinfo, else Build.HARDWARE. */
    public String getCpuModel() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
            // The first matching line wins, e.g. "Hardware\t: X" gives "X". A line without ':' has
            // indexOf -1, so the whole line is returned trimmed.
            for (String line; (line = reader.readLine()) != null; ) {
                if (line.startsWith("Hardware") || line.startsWith("model name")) {
                    return line.substring(line.indexOf(':') + 1).trim();
                }
            }
        } catch (IOException e) {
            Log.d("getCpuModel: " + e);
        }
        // Reached when the file cannot be read or has neither line.
        return Build.HARDWARE;
    }

    public int getCpuAmount() {
        // Processors available to the VM at this moment, which can be fewer than the device has.
        return Runtime.getRuntime().availableProcessors();
    }

    /** Bytes of internal storage. */
    public long getRomSize() {
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        // Total space, not free space: block count times block size, e.g. 1000 blocks of 4096
        // bytes give 4,096,000.
        return statFs.getBlockCountLong() * statFs.getBlockSizeLong();
    }

    /** Bytes of memory. */
    public long getRamSize() {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        return info.totalMem;
    }
}
