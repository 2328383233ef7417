/*
 * Singleton that runs the channel SDK for a host game. init loads the config asset into
 * ZsPlatform.init and LoginInfomayi, covers the screen with a splash and asks the backend for init
 * data, retrying through a non-cancelable dialog until the request succeeds and calls
 * InitCallback. init must come first, because it creates the RequestManager and sets the listener
 * that every later call uses. login opens the register dialog or the account dialog depending on
 * the stored "isFristRyUser" flag; those dialogs and the QQ or WeChat path all end in
 * realNameListener, which calls LoginCallback, shows the float view, starts the five-minute online
 * timer and fetches the unread count. zhuxiao and onDestroy undo that state, and the other hooks
 * pass lifecycle events to ZsReport with the last activity stored.
 */
package com.lanvadex.msdk;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.bravaRa.view.RyAccountLoginViewDialog;
import com.bravaRa.view.RyPayWebDialog;
import com.bravaRa.view.RyRegisterViewDialog;
import com.bravaRa.view.com.Ry_TestView;
import com.bravaRa.view.com.Ry_WelcomePage;
import com.bravaRa.view.com.dialog.RySdkNetworkErrorDialog;
import com.bravaRa.view.com.dialog.SdkDialog_Type;
import com.lanvadex.core.RequestCallBack;
import com.lanvadex.core.RequestManager;
import com.lanvadex.core.floatview.messagetoast.MessageToastManager;
import com.lanvadex.core.floatview.view.FloatViewManager;
import com.lanvadex.means.OutilInfo;
import com.lanvadex.means.OutilString;
import com.lanvadex.means.OutilTool;
import com.lanvadex.means.SPUtils;
import com.lanvadex.msdk.api.GameTimeStatisticUtil;
import com.lanvadex.msdk.api.InitBeanmayi;
import com.lanvadex.msdk.api.LoginInfomayi;
import com.lanvadex.msdk.api.RedPacketBenefitsData;
import com.lanvadex.msdk.api.ZsConfig;
import com.lanvadex.msdk.api.listener.RealNameSingleListener;
import com.lanvadex.msdk.api.listener.TgPlatFormListener;
import com.lanvadex.msdk.api.listener.TgSdkResultListener;
import com.lanvadex.msdk.api.listener.ZSResultListener;
import com.lanvadex.msdk.api.sdk.ZsPlatform;
import com.soldano.report.ZsReport;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.HashMap;
import java.util.Properties;

import org.json.JSONObject;

/**
 * The channel SDK: init, login, logout, pay, exit, role data and the lifecycle hooks the channel
 * adapter forwards.
 */
public class ZSwanCore extends BaseZHwanCore {
    /**
     * 5 × 60 × 1000 = 300000 ms between online-time reports.
     */
    private static final long ONLINE_TIME_PERIOD = 5 * 60 * 1000;
    /**
     * Request code shared by requestPermissions and onRequestPermissionsResult for the storage
     * prompt.
     */
    private static final int REQUEST_STORAGE = 999;
    private static ZSwanCore instance;
    /**
     * Bound to the main looper, so the online timer runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Replaced by init, login and pay; every other method works on whichever activity was stored
     * last.
     */
    private Activity activity;
    private TgPlatFormListener listener;
    private RequestManager requestManager;
    private Ry_WelcomePage welcomePage;
    private RySdkNetworkErrorDialog networkErrorDialog;
    private Ry_TestView testView;
    /**
     * The register dialog waiting to save its image while the storage permission prompt is open;
     * it is cleared once the image is saved or the permission is refused.
     */
    private RyRegisterViewDialog pendingSaveImg;
    /**
     * The scheduled timer task, or null when none is scheduled; stopOnlineTimer uses it to cancel
     * the task.
     */
    private Runnable onlineTimer;

    /**
     * Created lazily under synchronization, so all threads share one instance and the state held
     * in its fields.
     */
    public static synchronized ZSwanCore getInstance() {
        if (instance == null) {
            instance = new ZSwanCore();
        }
        return instance;
    }

    public TgPlatFormListener getListener() {
        return listener;
    }

    public RealNameSingleListener getRealNameListener() {
        return realNameListener;
    }

    public void init(final Activity activity, String s, TgPlatFormListener listener) {
        this.activity = activity;
        this.listener = listener;
        OutilTool.setTopActivity(activity);
        requestManager = new RequestManager(activity);
        Properties config = OutilTool.readPropertites(activity, OutilString.CONFIG_FILE);
        InitBeanmayi init = ZsPlatform.init;
        init.setGameid(config.getProperty("gameid", ""));
        init.setPkid(config.getProperty("pkid", ""));
        init.setAppid(config.getProperty("appid", ""));
        init.setAdid(config.getProperty("aid", ""));
        init.setplatform(config.getProperty("pid", ""));
        init.setchannel(config.getProperty("cid", ""));
        init.setarea(config.getProperty("areaid", ""));
        init.setversion(config.getProperty("version", ""));
        init.setImei(new OutilInfo().getZsandroidid(activity));
        init.setWifiIp(getLocalIp());
        LoginInfomayi.gameId = init.getGameid();
        LoginInfomayi.channel = init.getchannel();
        LoginInfomayi.plamId = init.getplatform();
        // parseInt throws NumberFormatException when packType is present but not an integer, and
        // init then stops before the splash is shown.
        ZsConfig.packType = Integer.parseInt(config.getProperty("packType", "0").trim());
        ZsConfig.pkid = init.getPkid();
        // Defaults to true when the key was never written, so a fresh install counts as a
        // first-time user.
        isFirstUserApp = (Boolean) SPUtils.get(activity, "isFristRyUser", true);
        ZsReport.getInstance().onApplication(activity.getApplicationContext());
        ZsReport.getInstance().onCreate(activity);
        // The debug view is added only once per instance; its success callback removes it, which
        // lets a later init add it again.
        if ("1".equals(config.getProperty("debug", "0")) && testView == null) {
            testView = new Ry_TestView(activity, new ZSResultListener() {
                @Override
                public void onSuccess(Bundle bundle) {
                    removeView(testView);
                    testView = null;
                }

                @Override
                public void onFailture(String msg) {
                }
            });
            activity.addContentView(testView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // a new host activity gets its own splash and retry dialog
        removeView(welcomePage);
        welcomePage = null;
        if (networkErrorDialog != null) {
            networkErrorDialog.dismiss();
            networkErrorDialog = null;
        }
        // Sent last, after every field above is filled, because the request reads ZsPlatform.init.
        requestInit();
    }

    /**
     * Asks the backend for the init data behind the splash; a failure offers a retry.
     */
    private void requestInit() {
        // A retry keeps the splash that is already attached; a new one is created and attached
        // only when none exists.
        if (welcomePage == null) {
            welcomePage = new Ry_WelcomePage(activity);
            activity.addContentView(welcomePage, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            welcomePage.requestFocus();
        }
        requestManager.initSdk(ZsPlatform.init, new RequestCallBack() {
            @Override
            public void onRequestSuccess(String content) {
                try {
                    JSONObject object = new JSONObject(content);
                    // A false status is handled like a network failure, with the server's info
                    // text as the message.
                    if (!object.optBoolean("status")) {
                        onRequestError(object.optString("info"));
                        return;
                    }
                    JSONObject info = object.optJSONObject("info");
                    if (info != null) {
                        // Set only when the response has an info object; otherwise isSwitch keeps
                        // its earlier value.
                        isSwitch = info.optInt("switch") == 1;
                        RedPacketBenefitsData.getInstance().setIsEntranceOpen(info.optInt("red_packet") == 1);
                    }
                    sendLog("初始化成功：" + content);
                    removeView(welcomePage);
                    welcomePage = null;
                    // The splash is removed before the game is told that init succeeded; an
                    // exception in this block, including one thrown by the callback, goes to
                    // onRequestError and shows the retry dialog.
                    listener.InitCallback(1, new Bundle());
                } catch (Exception e) {
                    onRequestError(e.getMessage());
                }
            }

            @Override
            public void onRequestError(String errorMsg) {
                sendLog("初始化失败：" + errorMsg);
                showNetworkError();
            }

            @Override
            public void onRequestTimeout(String errorMsg) {
                // A timeout takes the same retry path as an error.
                onRequestError(errorMsg);
            }
        });
    }

    private void showNetworkError() {
        // One dialog is reused, and because it cannot be cancelled, its button, which dismisses it
        // and calls requestInit again, is the only way out.
        if (networkErrorDialog == null) {
            networkErrorDialog = new RySdkNetworkErrorDialog(activity, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    networkErrorDialog.dismiss();
                    requestInit();
                }
            });
            networkErrorDialog.setCancelable(false);
        }
        // Repeated failures while the dialog is already showing do not show it a second time.
        if (!networkErrorDialog.isShowing()) {
            networkErrorDialog.show();
        }
    }

    private static String getLocalIp() {
        try {
            // Returns the first non-loopback IPv4 address in the order the interfaces and their
            // addresses are listed; IPv6 addresses are skipped.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            sendLog("获取IP失败：" + e);
        }
        // Fallback when no such address exists or the lookup throws.
        return "127.0.0.1";
    }

    private static void removeView(View view) {
        // Does nothing for null or detached views, so callers can pass fields that may already be
        // cleared.
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    public void login(Activity activity) {
        this.activity = activity;
        OutilTool.setTopActivity(activity);
        // Read again on every call, because a completed login writes false and later logins then
        // open the account dialog.
        isFirstUserApp = (Boolean) SPUtils.get(activity, "isFristRyUser", true);
        if (isFirstUserApp) {
            new RyRegisterViewDialog(activity, listener, ZsPlatform.init, requestManager, realNameListener).show();
        } else {
            new RyAccountLoginViewDialog(activity, listener, ZsPlatform.init, requestManager, realNameListener).show();
        }
    }

    /**
     * Shared by the login dialogs and requestThirdLogin, so every sign-in ends in the same steps.
     */
    private final RealNameSingleListener realNameListener = new RealNameSingleListener() {
        @Override
        public void onCallback_sucees(int type, Bundle bundle) {
            Bundle result = new Bundle();
            // Only uid, token and name are passed on to the game, and the type argument is not
            // read.
            result.putString("uid", bundle.getString("uid"));
            result.putString("token", bundle.getString("token"));
            result.putString("name", bundle.getString("name"));
            sendLog("登录成功：uid=" + bundle.getString("uid"));
            listener.LoginCallback(1, result);
            FloatViewManager.getFloatManager(activity).showFloatView();
            // Restarts the timer, so a second login does not leave two report chains running.
            startOnlineTimer();
            requestUnreadCount();
        }

        @Override
        public void onCallbackThirdLogin(int code, Bundle bundle, RyRegisterViewDialog dialog) {
            // Code 1 starts a QQ or WeChat sign-in, code 999 asks to save the dialog's image, and
            // any other code is ignored.
            if (code == 1) {
                thirdLogin(bundle.getString("appId"), bundle.getString("loginType"));
            } else if (code == 999) {
                pendingSaveImg = dialog;
                // Runtime permission checks exist from API 23; below that the permission is
                // granted at install, so the image is saved directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE);
                } else {
                    savePendingImg();
                }
            }
        }
    };

    private void savePendingImg() {
        // Null when no save is waiting, so a late or repeated permission result does nothing.
        if (pendingSaveImg != null) {
            pendingSaveImg.saveImg();
            pendingSaveImg = null;
        }
    }

    /**
     * QQ (loginType 2) or WeChat (1) sign-in; the backend turns its answer into an SDK login.
     */
    private void thirdLogin(final String appId, final String loginType) {
        // Only "2" means QQ; any other value takes the WeChat path.
        if ("2".equals(loginType)) {
            Tencent.createInstance(appId, activity).login(activity, "all", new IUiListener() {
                @Override
                public void onComplete(Object response) {
                    JSONObject object = (JSONObject) response;
                    // QQ supplies openid and access_token, which go to the backend as openId and
                    // code.
                    requestThirdLogin(loginType, object.optString("openid"), object.optString("access_token"));
                }

                @Override
                public void onCancel() {
                    thirdLoginFailed("QQ登录已取消");
                }
            });
        } else {
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "ry_login";
            boolean sent = SendAuth.sendReq(activity, appId, req, new SendAuth.Handler() {
                @Override
                public void onResp(SendAuth.Resp resp) {
                    if (resp.errCode == 0) {
                        // WeChat gives only an authorization code, so openId is sent empty and the
                        // code takes the token's place.
                        requestThirdLogin(loginType, "", resp.code);
                    } else {
                        thirdLoginFailed("微信登录失败");
                    }
                }
            });
            // When sendReq returns false, the failure is reported at once, and no callback is left
            // pending.
            if (!sent) {
                thirdLoginFailed("需要安装微信");
            }
        }
    }

    private void requestThirdLogin(String loginType, String openId, String code) {
        requestManager.thirdLogin(ZsPlatform.init, loginType, openId, code, new RequestCallBack() {
            @Override
            public void onRequestSuccess(String content) {
                try {
                    JSONObject object = new JSONObject(content);
                    // A false status passes the server's info text to the game as the error.
                    if (!object.optBoolean("status")) {
                        thirdLoginFailed(object.optString("info"));
                        return;
                    }
                    // getJSONObject and getString throw when a field is absent, so any missing
                    // field ends in the generic failure below; realnamelimit3 holds a JSON object
                    // as text and is parsed a second time.
                    JSONObject data = object.getJSONObject("info");
                    String uid = data.getString("uid");
                    GameTimeStatisticUtil.recordGameLimitInfo(new JSONObject(data.getString("realnamelimit3")), uid, activity, requestManager);
                    LoginInfomayi.zhognshangAccount = data.getString("account");
                    LoginInfomayi.zhognshangUid = uid;
                    LoginInfomayi.zhognshangToken = data.getString("token");
                    ZsPlatform.realNameLimit = data.optInt("realnamelimit");
                    // Stores the login under type "1001" and clears the first-user flag, so the
                    // next login call opens the account dialog.
                    OutilTool.setLoginInfo(activity, "1001", uid, LoginInfomayi.zhognshangToken, LoginInfomayi.zhognshangAccount);
                    SPUtils.put(activity, "isFristRyUser", false);
                    requestManager.getUserAge(activity, uid);
                    Bundle bundle = new Bundle();
                    bundle.putString("uid", uid);
                    bundle.putString("token", LoginInfomayi.zhognshangToken);
                    bundle.putString("name", LoginInfomayi.zhognshangAccount);
                    // Hands over to the shared success path, which calls LoginCallback(1) and
                    // starts the timer.
                    realNameListener.onCallback_sucees(1, bundle);
                } catch (Exception e) {
                    thirdLoginFailed("登录失败");
                }
            }

            @Override
            public void onRequestError(String errorMsg) {
                thirdLoginFailed("网络错误");
            }

            @Override
            public void onRequestTimeout(String errorMsg) {
                thirdLoginFailed("网络超时");
            }
        }, true);
    }

    private void thirdLoginFailed(String msg) {
        sendLog("第三方登录失败：" + msg);
        OutilTool.showTost_zs(activity, msg);
        Bundle bundle = new Bundle();
        bundle.putString("errorMessage", msg);
        // Code 2 with errorMessage is the failure form of LoginCallback, where success uses 1.
        listener.LoginCallback(2, bundle);
    }

    private void startOnlineTimer() {
        // Cancelling first keeps at most one chain of reports running.
        stopOnlineTimer();
        onlineTimer = new Runnable() {
            @Override
            public void run() {
                GameTimeStatisticUtil.updateOnlineTime(activity, LoginInfomayi.zhognshangUid, requestManager);
                // Each run schedules the next one, so reports come at 5, 10, 15 minutes and so on
                // after login, with none at login itself.
                handler.postDelayed(this, ONLINE_TIME_PERIOD);
            }
        };
        handler.postDelayed(onlineTimer, ONLINE_TIME_PERIOD);
    }

    private void stopOnlineTimer() {
        if (onlineTimer != null) {
            // Removing the pending post ends the chain.
            handler.removeCallbacks(onlineTimer);
            onlineTimer = null;
        }
    }

    private void requestUnreadCount() {
        requestManager.getUnreadMessageCount(new RequestCallBack() {
            @Override
            public void onRequestSuccess(String content) {
                try {
                    JSONObject object = new JSONObject(content);
                    // Errors and timeouts are ignored, leaving the float view's count as it was.
                    if (object.optBoolean("status")) {
                        FloatViewManager.getFloatManager(activity).setUnreadCount(object.getJSONObject("info").optInt("count"));
                    }
                } catch (Exception e) {
                    sendLog("未读消息解析失败");
                }
            }

            @Override
            public void onRequestError(String errorMsg) {
            }

            @Override
            public void onRequestTimeout(String errorMsg) {
            }
        });
    }

    public void zhuxiao(Context context) {
        // Without a signed-in uid nothing happens, so a second logout does not call
        // LoginOutCallback again.
        if (LoginInfomayi.zhognshangUid.isEmpty()) {
            return;
        }
        sendLog("注销登录");
        // Only the login held in memory is cleared; the login saved by OutilTool.setLoginInfo and
        // the first-user flag stay as they are.
        LoginInfomayi.zhognshangAccount = "";
        LoginInfomayi.zhognshangUid = "";
        LoginInfomayi.zhognshangToken = "";
        LoginInfomayi.zhognshangPhone = "";
        unreadCount = 0;
        isOnClick = false;
        stopOnlineTimer();
        FloatViewManager.getFloatManager(context).hideFloatView();
        MessageToastManager.getInstance().releaseFloatToast();
        listener.LoginOutCallback(1, new Bundle());
    }

    public void pay(Activity activity, HashMap<String, String> info) {
        this.activity = activity;
        InitBeanmayi init = ZsPlatform.init;
        // The caller's map is changed in place, and these keys overwrite any entries of the same
        // name it already had.
        info.put("game", init.getGameid());
        info.put("pdata", OutilTool.addcommantinfo(activity, init.getWifiIp(), init.getversion()));
        info.put("pid", init.getplatform());
        info.put("cid", init.getchannel());
        info.put("aid", init.getAdid());
        info.put("pkid", init.getPkid());
        info.put("areaid", init.getarea());
        // The address recorded at init, not looked up again at pay time.
        info.put("userIP", init.getWifiIp());
        info.put("account", LoginInfomayi.zhognshangAccount);
        new RyPayWebDialog(activity, requestManager, info, listener).show();
    }

    public void exitGame(Activity activity) {
        new SdkDialog_Type(activity, new TgSdkResultListener() {
            @Override
            public void onCallback(int code, Bundle bundle) {
                // Dialog code 2 is reported as ExitCallback 1, and every other code as 2.
                listener.ExitCallback(code == 2 ? 1 : 2, bundle);
            }
        }, "确定要退出游戏吗？", "继续游戏", "退出游戏").show();
    }

    /**
     * Role data from the game: loginServer, enterGameView, createRoleInfo or postRoleLevel.
     */
    public void sendInfoAboutGame(String type, HashMap<String, String> infos) {
        InitBeanmayi init = ZsPlatform.init;
        // A missing key stores null as the server or role id.
        init.setServer(infos.get("serverId"));
        init.setRoleid(infos.get("roleid"));
        // loginServer maps to "entry", enterGameView to "game_view", createRoleInfo to "role", and
        // any other type, including null, to "level".
        String statType = "loginServer".equals(type) ? "entry" : "enterGameView".equals(type) ? "game_view"
                : "createRoleInfo".equals(type) ? "role" : "level";
        sendLog("角色信息[" + type + "]：" + infos);
        requestManager.statisticsRoleInfo(init, statType, infos, OutilTool.addcommantinfo(activity, init.getWifiIp(), init.getversion()));
    }

    public int getUserAge() {
        // Returns -1 before init has created the request manager.
        return requestManager == null ? -1 : requestManager.getAge(activity, LoginInfomayi.zhognshangUid);
    }

    public void onStart() {
        // The lifecycle hooks pass the stored activity, which is not necessarily the one whose
        // lifecycle event arrived.
        ZsReport.getInstance().onStart(activity);
    }

    public void onRestart() {
        ZsReport.getInstance().onRestart(activity);
    }

    public void onResume() {
        ZsReport.getInstance().onResume(activity);
    }

    public void onPause() {
        ZsReport.getInstance().onPause(activity);
    }

    public void onStop() {
        ZsReport.getInstance().onStop(activity);
    }

    public void onDestroy() {
        // Stops the timer and hides the float view before reporting destruction, so no online
        // report stays scheduled after the host is gone.
        stopOnlineTimer();
        FloatViewManager.getFloatManager(activity).hideFloatView();
        MessageToastManager.getInstance().releaseFloatToast();
        ZsReport.getInstance().onDestroy(activity);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are only logged here.
        sendLog("onActivityResult requestCode=" + requestCode + " resultCode=" + resultCode);
    }

    public void onNewIntent(Intent intent) {
        // Makes a later getIntent on the stored activity return the newest intent.
        activity.setIntent(intent);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        FloatViewManager manager = FloatViewManager.getFloatManager(activity);
        // Only a float view that is showing is hidden and shown again under the new configuration.
        if (manager.isShowing()) {
            manager.hideFloatView();
            manager.showFloatView();
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_STORAGE) {
            // An empty result array counts as a refusal, which drops the pending save.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                savePendingImg();
            } else {
                pendingSaveImg = null;
                OutilTool.showTost_zs(activity, "未授予存储权限，账号截图未保存");
            }
        }
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        // Regaining focus registers the stored activity as the top one again.
        if (hasFocus) {
            OutilTool.setTopActivity(activity);
        }
    }
}
