/*
 * Holds one shared float ball for the process and follows the activity passed to getFloatManager.
 * Every getFloatManager call attaches again: when a different Activity is found, the ball is
 * removed from the old window and its view dropped, and a new one is shown on the new activity
 * only if the ball was showing before. showFloatView builds the FloatMenuView, its window params
 * and its listener when first needed, then adds it and refreshes the red dot. setUnreadCount
 * stores the count in BaseZHwanCore and, when messages wait, shows a toast that opens the
 * message-centre page.
 */
package com.lanvadex.core.floatview.view;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.Gravity;
import android.view.WindowManager;

import com.bravaRa.view.RyWebViewDialog;
import com.bravaRa.view.com.RyClientServiceDialog;
import com.bravaRa.view.com.RyUserCenterDialog;
import com.lanvadex.core.RequestManager;
import com.lanvadex.core.floatview.messagetoast.MessageToastManager;
import com.lanvadex.means.OutilInfo;
import com.lanvadex.means.OutilString;
import com.lanvadex.means.OutilTool;
import com.lanvadex.msdk.BaseZHwanCore;
import com.lanvadex.msdk.ZSwanCore;
import com.lanvadex.msdk.api.InitBeanmayi;
import com.lanvadex.msdk.api.LoginInfomayi;
import com.lanvadex.msdk.api.listener.ZSResultListener;
import com.lanvadex.msdk.api.sdk.ZsPlatform;

/**
 * Keeps the float ball window on the top activity, opens the screens behind it and shows the
 * unread-message toast.
 */
public class FloatViewManager {
    /**
     * Created on first use under the class lock.
     */
    private static FloatViewManager instance;
    private Activity activity;
    private WindowManager windowManager;
    private FloatMenuView floatView;
    private WindowManager.LayoutParams params;

    public static synchronized FloatViewManager getFloatManager(Context context) {
        if (instance == null) {
            instance = new FloatViewManager();
        }
        instance.attach(context);
        return instance;
    }

    private void attach(Context context) {
        // Unwraps ContextWrappers until an Activity appears; an application context ends without
        // one and falls back to the top activity.
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        Activity top = context instanceof Activity ? (Activity) context : OutilTool.getTopActivityInstance();
        // The same activity, or none found, leaves the current view and window in place.
        if (top == null || top == activity) {
            return;
        }
        // Read before hiding, since hideFloatView makes isShowing false.
        boolean wasShowing = isShowing();
        hideFloatView();
        activity = top;
        windowManager = top.getWindowManager();
        // The old view belongs to the old activity, so a new FloatMenuView is built for the new
        // one when it is next shown.
        floatView = null;
        if (wasShowing) {
            showFloatView();
        }
    }

    public void showFloatView() {
        // With no usable activity there is no window, and nothing is created or added.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (floatView == null) {
            createFloatView();
        }
        // The parent is null until the view is added, so repeated calls add the view only once.
        if (floatView.getParent() == null) {
            windowManager.addView(floatView, params);
        }
        FloatMenuView.updateRedDot(LoginInfomayi.zhognshangUid, activity);
    }

    public void hideFloatView() {
        if (isShowing()) {
            // Removed at once, so the view is detached before attach switches to another window
            // manager.
            windowManager.removeViewImmediate(floatView);
        }
    }

    public boolean isShowing() {
        return floatView != null && floatView.getParent() != null;
    }

    public FloatMenuView getFloatView() {
        return floatView;
    }

    /**
     * The unread-message answer: keeps the count, updates the red dot and, with messages waiting,
     * shows the message toast whose tap opens the message centre.
     */
    public void setUnreadCount(int count) {
        // Negative counts are stored as 0.
        BaseZHwanCore.unreadCount = Math.max(count, 0);
        // The dot is refreshed only while the ball is shown; showFloatView refreshes it when the
        // ball appears later.
        if (isShowing()) {
            FloatMenuView.updateRedDot(LoginInfomayi.zhognshangUid, activity);
        }
        if (BaseZHwanCore.unreadCount > 0) {
            MessageToastManager toast = MessageToastManager.getInstance();
            // The toast is a shared instance, so each call replaces the previous click listener.
            toast.setOnMessageToastClickListener(new MessageToastManager.OnMessageToastClickListener() {
                @Override
                public void onClick() {
                    MessageToastManager.getInstance().dismissFloatToast();
                    openMessageCenter();
                }
            });
            // For example, a count of 3 shows 您有3条未读消息，点击查看.
            toast.showFloatToast("新消息", "您有" + BaseZHwanCore.unreadCount + "条未读消息，点击查看");
        }
    }

    private void createFloatView() {
        floatView = new FloatMenuView(activity);
        params = new WindowManager.LayoutParams();
        // An application window sits on the activity's own window token and needs no overlay
        // permission, so the ball lives and dies with that activity.
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        params.format = PixelFormat.RGBA_8888;
        // NOT_FOCUSABLE keeps key input with the game, NOT_TOUCH_MODAL passes touches outside the
        // ball to the windows behind, and NO_LIMITS lets the ball reach past the screen edges.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Placed at the left edge, 200 px below the top.
        params.x = 0;
        params.y = 200;
        floatView.setOnFloatMenuListener(new FloatMenuView.OnFloatMenuListener() {
            @Override
            public void onUserCenter() {
                // Each tap builds a new dialog with a fresh RequestManager on the current
                // activity, so its requests can show progress dialogs.
                new RyUserCenterDialog(activity, new RequestManager(activity), ZSwanCore.getInstance().getListener(),
                        ZsPlatform.init, ZSwanCore.getInstance().getRealNameListener()).show();
            }

            @Override
            public void onClientService() {
                new RyClientServiceDialog(activity, new RequestManager(activity)).show();
            }
        });
    }

    /**
     * Same page as the user centre's message entry; each read lowers the count by one.
     */
    private void openMessageCenter() {
        InitBeanmayi init = ZsPlatform.init;
        // The account, pack and device ids are appended as they are, and ac=UserMessages selects
        // the message page; did is the ANDROID_ID from OutilInfo.
        String url = OutilString.WebViewUrl + "?uid=" + LoginInfomayi.zhognshangUid + "&token=" + LoginInfomayi.zhognshangToken
                + "&aid=" + init.getAdid() + "&cid=" + init.getchannel() + "&pid=" + init.getplatform()
                + "&pkid=" + init.getPkid() + "&did=" + new OutilInfo().getZsandroidid(activity) + "&gid=" + init.getGameid()
                + "&appid=" + init.getAppid() + "&osid=1&ac=UserMessages";
        BaseZHwanCore.sendLog(url);
        RyWebViewDialog dialog = new RyWebViewDialog(activity, new ZSResultListener() {
            @Override
            public void onSuccess(Bundle data) {
                // Each success lowers the count by one with a floor of 0, so 2 goes to 1 and then
                // 0, after which the dot hides unless certification is missing.
                BaseZHwanCore.unreadCount = Math.max(BaseZHwanCore.unreadCount - 1, 0);
                FloatMenuView.updateRedDot(LoginInfomayi.zhognshangUid, activity);
            }

            @Override
            public void onFailture(String msg) {
            }
        });
        dialog.setWebUrl(url, "消息中心");
        dialog.show();
    }
}
