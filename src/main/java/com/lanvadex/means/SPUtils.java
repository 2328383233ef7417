/*
 * Typed reads and writes on the "zs_share_data" preferences, plus a list of remembered accounts
 * stored there as Gson JSON under "user_list". putUserToList reads the list, drops the account's
 * old entry, puts a new entry first with a zero-padded login time and writes the whole list back.
 * getUserList sorts on every read, so the stored order matters only until then.
 */
package com.lanvadex.means;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanvadex.msdk.api.UserInfoBean;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * SharedPreferences of the SDK, and the remembered accounts (newest login first).
 */
public class SPUtils {
    private static final String FILE_NAME = "zs_share_data";
    private static final String USER_LIST = "user_list";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = sp(context).edit();
        // The runtime type picks the editor method; anything else, including Double and null, is
        // stored as String.valueOf text, so null becomes "null".
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            editor.putString(key, String.valueOf(value));
        }
        editor.apply();
    }

    /** The stored value, read with the type of the default. */
    public static Object get(Context context, String key, Object defaultValue) {
        SharedPreferences sp = sp(context);
        // The default's type picks the getter, and reading a key stored with a different type
        // makes SharedPreferences throw ClassCastException. A null default falls through to
        // getString and returns null when the key is missing.
        if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sp.getFloat(key, (Float) defaultValue);
        }
        return sp.getString(key, (String) defaultValue);
    }

    /** Remembers the account as the newest login, replacing an earlier entry of it. */
    public static void putUserToList(Context context, String account, String pwd, boolean istemp) {
        List<UserInfoBean> users = getUserList(context);
        Iterator<UserInfoBean> it = users.iterator();
        while (it.hasNext()) {
            // Every entry with the same account is removed, so after this call the list holds at
            // most one entry per account.
            if (account.equals(it.next().getAccount())) {
                it.remove();
            }
        }
        UserInfoBean user = new UserInfoBean();
        user.setAccount(account);
        user.setUpwd(pwd);
        user.setIstemp(istemp);
        // Padding to 15 digits makes text comparison agree with numeric order, e.g. 987 ms gives
        // "000000000000987", which sorts below "000000000012000".
        user.setLoginTime(String.format(Locale.US, "%015d", System.currentTimeMillis()));
        users.add(0, user);
        // The whole list is rewritten as JSON on each call, and apply makes the write
        // asynchronous.
        sp(context).edit().putString(USER_LIST, new Gson().toJson(users)).apply();
    }

    /** The remembered accounts, newest login first. */
    public static List<UserInfoBean> getUserList(Context context) {
        // An absent key reads as "[]", which gives an empty list.
        List<UserInfoBean> users = new Gson().fromJson(sp(context).getString(USER_LIST, "[]"),
                new TypeToken<List<UserInfoBean>>() {}.getType());
        // The order comes from UserInfoBean's own comparison, and each call builds a new list, so
        // changes to it reach storage only through putUserToList.
        Collections.sort(users);
        return users;
    }
}
