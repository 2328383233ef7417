/*
 * Static helpers shared by the SDK classes: resource ids looked up by name, the config properties
 * asset, a tracked current activity, the login kept in the "zs_login_info" preferences, RSA
 * encryption with the asset's key, a URL-encoded device report and random account credentials.
 * setTopActivity must run before encryptByPublic, because that method takes its context from the
 * activity or application context stored there. The asset is reopened and parsed on every
 * readPropertites call, so encryptByPublic reads the key again each time.
 */
package com.lanvadex.means;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.lanvadex.msdk.api.UserInfo;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.util.Map;
import java.util.Properties;

import javax.crypto.Cipher;

/**
 * The SDK's helpers: resources by name, the config asset, the top activity, the stored login,
 * password encryption and device info.
 */
public class OutilTool {
    /**
     * Preferences file used by setLoginInfo and getUserInfo, separate from the file SPUtils
     * writes.
     */
    private static final String LOGIN_PREFS = "zs_login_info";
    /**
     * 24 lowercase letters, with l and o left out; CHARS adds the digits 2 to 9, giving 32
     * characters with no 0 or 1.
     */
    private static final String LETTERS = "abcdefghijkmnpqrstuvwxyz";
    private static final String CHARS = LETTERS + "23456789";
    /**
     * One shared SecureRandom draws every character of the generated accounts and passwords.
     */
    private static final SecureRandom RANDOM = new SecureRandom();
    /**
     * These are static references, so the activity stays reachable until it is replaced or,
     * through the lifecycle callbacks, cleared when it is destroyed.
     */
    private static Activity topActivity;
    private static Context appContext;
    /**
     * The application whose callbacks are registered; comparing against it keeps a repeat
     * setTopActivity call in the same application from registering a second set.
     */
    private static Application trackedApp;

    public static int getIdByName(String name, String type, Context context) {
        return getIdByName(name, type, context.getPackageName(), context);
    }

    /**
     * getIdentifier returns 0 when no resource of that name and type exists, so callers receive 0
     * rather than an exception.
     */
    public static int getIdByName(String name, String type, String packageName, Context context) {
        return context.getResources().getIdentifier(name, type, packageName);
    }

    /** Reads a properties asset as UTF-8; empty when the asset cannot be read. */
    public static Properties readPropertites(Context context, String asset) {
        // Any failure to open or parse the asset is printed, and the empty or partly loaded
        // Properties is returned, so callers fall back to their getProperty defaults.
        Properties properties = new Properties();
        try (InputStream in = context.getAssets().open(asset)) {
            properties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return properties;
    }

    /**
     * Makes the activity the top one (ZSwanCore.init calls this) and from then on follows the
     * resumed activity of its application.
     */
    public static void setTopActivity(Activity activity) {
        topActivity = activity;
        // The application context is kept as a fallback for encryptByPublic after the top activity
        // has been destroyed and cleared.
        appContext = activity.getApplicationContext();
        Application app = activity.getApplication();
        if (app != null && app != trackedApp) {
            trackedApp = app;
            app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                public void onActivityResumed(Activity a) {
                    // Each resumed activity becomes the top one, so after a screen switch
                    // getTopActivityInstance returns the activity now in front.
                    topActivity = a;
                }

                public void onActivityDestroyed(Activity a) {
                    // Only the current top activity is cleared; destroying a background activity
                    // leaves the reference alone.
                    if (topActivity == a) {
                        topActivity = null;
                    }
                }

                public void onActivityCreated(Activity a, Bundle state) {
                }

                public void onActivityStarted(Activity a) {
                }

                public void onActivityPaused(Activity a) {
                }

                public void onActivityStopped(Activity a) {
                }

                public void onActivitySaveInstanceState(Activity a, Bundle state) {
                }
            });
        }
    }

    public static Activity getTopActivityInstance() {
        return topActivity;
    }

    public static void showTost_zs(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static boolean isPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /** Available memory in MB. */
    public static String getMemory(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        // availMem is in bytes, and integer division by 1048576 gives whole megabytes, e.g.
        // 1610612736 bytes gives "1536".
        return String.valueOf(info.availMem / (1024 * 1024));
    }

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static String mapToJson(Map<String, Object> map) {
        return new JSONObject(map).toString();
    }

    /** RSA (PKCS#1) with the config asset's publicKey, Base64 without line breaks. */
    public static String encryptByPublic(String data) {
        // The key is read through whichever context is available, which requires that
        // setTopActivity has already run.
        Context context = topActivity != null ? topActivity : appContext;
        String key = readPropertites(context, OutilString.CONFIG_FILE).getProperty("publicKey");
        try {
            PublicKey publicKey = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(key, Base64.DEFAULT)));
            // PKCS#1 v1.5 padding limits the input to the key size in bytes minus 11, which is 245
            // UTF-8 bytes for a 2048-bit key; longer data makes doFinal throw.
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            return Base64.encodeToString(cipher.doFinal(data.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            // Every failure, from a missing or malformed key to oversize input, comes out as this
            // unchecked exception with the cause attached.
            throw new IllegalStateException("encrypt failed", e);
        }
    }

    /** The device and app info sent as "pdata", as a query string. */
    public static String addcommantinfo(Context context, String ip, String version) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Stays empty when the package lookup fails, so appVersion is then sent as an empty value.
        String appVersion = "";
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appVersion = pi.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Text values go through encode so that spaces and separators cannot break the query
        // string, e.g. a model "Pixel 7" becomes "Pixel+7"; screen size and memory are digits and
        // are appended unchanged.
        return "did=" + encode(new OutilInfo().getZsandroidid(context)) + "&ip=" + encode(ip)
                + "&version=" + encode(version) + "&brand=" + encode(Build.BRAND) + "&model=" + encode(Build.MODEL)
                + "&os=" + encode(Build.VERSION.RELEASE) + "&screen=" + dm.widthPixels + "x" + dm.heightPixels
                + "&package=" + encode(context.getPackageName()) + "&appVersion=" + encode(appVersion)
                + "&memory=" + getMemory(context);
    }

    private static String encode(String value) {
        try {
            // Null becomes the empty string, so an absent value still yields "key=" in the query.
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    public static void setLoginInfo(Context context, String type, String uid, String token, String account) {
        // apply writes to disk asynchronously, but the values are visible in memory to getUserInfo
        // in this process at once.
        context.getSharedPreferences(LOGIN_PREFS, Context.MODE_PRIVATE).edit().putString("type", type)
                .putString("uid", uid).putString("token", token).putString("account", account).apply();
    }

    /** The stored login, or null when no one has signed in on this device. */
    public static UserInfo getUserInfo(Context context) {
        SharedPreferences sp = context.getSharedPreferences(LOGIN_PREFS, Context.MODE_PRIVATE);
        String uid = sp.getString("uid", "");
        // Only the uid decides whether a login exists; the returned account may still be empty.
        return TextUtils.isEmpty(uid) ? null : new UserInfo(uid, sp.getString("account", ""));
    }

    /** A fresh account: a letter and then 9 letters or digits, so never 11 digits. */
    public static String getSystemAccount() {
        // The first character comes from LETTERS alone, so the 10-character result always starts
        // with a letter and is never all digits.
        return random(LETTERS, 1) + random(CHARS, 9);
    }

    public static String getSystemPwd() {
        // 8 characters drawn from the 32 in CHARS, so letters and digits are mixed.
        return random(CHARS, 8);
    }

    private static String random(String chars, int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            // nextInt(length) gives a uniform index from 0 to length minus 1, so each allowed
            // character is equally likely.
            sb.append(chars.charAt(RANDOM.nextInt(chars.length())));
        }
        return sb.toString();
    }
}
