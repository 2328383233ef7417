/*
 * Small intent wrappers for the clipboard, a QQ chat opened by number through the mqqwpa scheme,
 * and the dialer with a number filled in. The last two share open, which adds the new-task flag
 * and turns a missing handler into a hint passed to OutilTool.showTost_zs.
 */
package com.lanvadex.utils;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lanvadex.means.OutilTool;

/**
 * Clipboard, QQ chat and phone dialer.
 */
public class SystemUtils {
    public static void copyTextToBoard(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard keeps one primary clip, so this replaces whatever was there.
        cm.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    /** Opens a QQ chat with the number; a hint when QQ is not installed. */
    public static void openQQ(Context context, String qq) {
        open(context, new Intent(Intent.ACTION_VIEW, Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=" + qq)), "请先安装QQ");
    }

    public static void openCallPhone(Context context, String phone) {
        // ACTION_DIAL only fills in the dialer; the user still places the call.
        open(context, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)), "无法拨打电话");
    }

    private static void open(Context context, Intent intent, String failHint) {
        // The new-task flag is required when context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            OutilTool.showTost_zs(context, failHint);
        }
    }
}
