/*
 * Builds the form fields for each backend action and sends them as a URL-encoded POST through
 * HttpURLConnection. The public methods assemble a LinkedHashMap from helpers: common() for the
 * game pack's identifiers taken from an InitBeanmayi, account() for login fields on top of that,
 * and session() for the logged-in account read from LoginInfomayi statics and ZsPlatform.init.
 * Later puts overwrite earlier keys but keep their first position. post(Map) encodes the map into
 * one body, and post(String) logs it, may show a dialog, runs the request on a new thread and
 * returns the outcome through mainHandler. Requests whose answer nobody uses go to the LOG
 * callback.
 */
package com.lanvadex.core;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lanvadex.core.floatview.view.FloatMenuView;
import com.ijunhai.sdk.common.util.Security;
import com.lanvadex.means.OutilString;
import com.lanvadex.msdk.BaseZHwanCore;
import com.lanvadex.msdk.api.InitBeanmayi;
import com.lanvadex.msdk.api.LoginInfomayi;
import com.lanvadex.msdk.api.sdk.ZsPlatform;
import com.loopj.android.http.RequestParams;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Sends each backend action as a form POST on a background thread and answers on the main thread:
 * a 2xx body to onRequestSuccess, a socket or connect timeout to onRequestTimeout, any other
 * failure to onRequestError. A trailing true shows a progress dialog while the request runs.
 */
public class RequestManager {
    /**
     * Used for both the connect and the read timeout, in milliseconds, so one request can wait up
     * to about 30 s before onRequestTimeout. It is static, so a change affects every later request
     * from every instance.
     */
    static int timeout = 15000;
    /**
     * Only used to decide whether a progress dialog can be shown, which needs an Activity.
     */
    private final Context context;
    /**
     * Bound to the main looper, so callbacks run on the UI thread whichever thread created the
     * manager.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public RequestManager(Context context) {
        this.context = context;
    }

    /**
     * Delegates to Security, giving 32 lower-case hex characters.
     */
    public static String getMd5(String text) {
        return Security.generateMD5String(text);
    }

    /** 自动注册（游客账号） */
    public void loginRegist(InitBeanmayi init, LoginInfomayi info, RequestCallBack cb, boolean showDialog, boolean isAuto) {
        Map<String, String> form = account(init, info);
        // Sent as 1 or 0 next to the account, pwd and pdata that account() put.
        form.put("isAuto", isAuto ? "1" : "0");
        post(OutilString.REGISTER_URL, form, cb, showDialog);
    }

    /** 手机号加验证码注册 */
    public void loginRegist(InitBeanmayi init, LoginInfomayi info, String code, RequestCallBack cb, boolean showDialog) {
        Map<String, String> form = account(init, info);
        // The phone is taken from info.userName, so that field must hold the phone number; it goes
        // out both as account and as phone.
        form.put("phone", info.userName);
        form.put("code", code);
        post(OutilString.REGISTER_URL, form, cb, showDialog);
    }

    public void loginRequst(InitBeanmayi init, LoginInfomayi info, RequestCallBack cb, boolean showDialog) {
        Map<String, String> form = account(init, info);
        // common() already put the pack's pkid; a non-null info.pkid replaces that value and keeps
        // its place in the field order.
        if (info.pkid != null) {
            form.put("pkid", info.pkid);
        }
        post(OutilString.LOGIN_URL, form, cb, showDialog);
    }

    public void statisticsLoginInfo(InitBeanmayi init, String ext, String pdata) {
        // The type login marks this report among the ones statistics() sends to STATS_URL.
        statistics("login", init, ext, pdata);
    }

    public void statisticsLoginPower(InitBeanmayi init, String ext, String pdata) {
        // The same report as statisticsLoginInfo, with type power.
        statistics("power", init, ext, pdata);
    }

    public void Smcode(String account, String phone, String imei, String type, RequestCallBack cb, boolean showDialog) {
        // Needs no session; null arguments are sent as empty values.
        Map<String, String> form = form("account", account, "phone", phone, "imei", imei, "type", type);
        post(OutilString.SMS_CODE_URL, form, cb, showDialog);
    }

    public void Smbangding(String code, String account, String phone, String imei, RequestCallBack cb, boolean showDialog) {
        // Session fields come first; the explicit account then replaces the session's account
        // value and keeps its position.
        Map<String, String> form = session();
        form.putAll(form("code", code, "account", account, "phone", phone, "imei", imei));
        post(OutilString.BIND_PHONE_URL, form, cb, showDialog);
    }

    /** pwd arrives encrypted with the SDK's public key. */
    public void findPwd(Context context, String phone, String pwd, String code, RequestCallBack cb) {
        // No session and no dialog. The pwd is sent exactly as given.
        post(OutilString.FIND_PWD_URL, form("phone", phone, "pwd", pwd, "code", code), cb, false);
    }

    /** Keeps the answer in the account's "game_time_data_<uid>" preferences for getAge and the red dot. */
    public void getUserAge(final Context context, final String uid) {
        // session() already holds the logged-in uid; the put replaces it with the given uid, so
        // the answer is stored under that account.
        Map<String, String> form = session();
        form.put("uid", uid);
        post(OutilString.USER_AGE_URL, form, new RequestCallBack() {
            @Override
            public void onRequestSuccess(String content) {
                try {
                    JSONObject object = new JSONObject(content);
                    // A false or missing status leaves the stored values as they were; a missing
                    // info object throws JSONException, which the catch below only logs.
                    if (object.optBoolean("status")) {
                        JSONObject info = object.getJSONObject("info");
                        // A missing age is stored as -1, the same value getAge returns for an
                        // unknown age; a missing age_certification is stored as 0. apply() writes
                        // to disk later, but reads in this process see the new values at once.
                        context.getSharedPreferences("game_time_data_" + uid, Context.MODE_PRIVATE).edit()
                                .putInt("user_age", info.optInt("age", -1))
                                .putInt("age_certification", info.optInt("age_certification"))
                                .apply();
                        // Runs right after the edit, so the red dot is computed from the
                        // certification just stored.
                        FloatMenuView.updateRedDot(uid, context);
                    }
                } catch (Exception e) {
                    BaseZHwanCore.sendLog("用户年龄返回错误：" + e);
                }
            }

            @Override
            public void onRequestError(String errorMsg) {
                // Failures are only logged; the stored age stays as it was.
                LOG.onRequestError(errorMsg);
            }

            @Override
            public void onRequestTimeout(String errorMsg) {
                LOG.onRequestTimeout(errorMsg);
            }
        }, false);
    }

    /** Age from the account's last age answer, -1 when unknown. */
    public int getAge(Context context, String uid) {
        // Returns -1 both when nothing was stored and when the server sent no age.
        return context.getSharedPreferences("game_time_data_" + uid, Context.MODE_PRIVATE).getInt("user_age", -1);
    }

    /** 初始化：the backend's switches for this game pack */
    public void initSdk(InitBeanmayi init, RequestCallBack cb) {
        // Only the pack identifiers; there is no session yet at init.
        post(OutilString.INIT_URL, common(init), cb, false);
    }

    /** QQ (loginType 2) or WeChat (1): the sign-in SDK's openid and token or code become an SDK account. */
    public void thirdLogin(InitBeanmayi init, String loginType, String openId, String code, RequestCallBack cb, boolean showDialog) {
        // The sign-in result joins the pack identifiers; no session fields, since no account
        // exists yet.
        Map<String, String> form = common(init);
        form.putAll(form("type", loginType, "openid", openId, "code", code));
        post(OutilString.THIRD_LOGIN_URL, form, cb, showDialog);
    }

    public void getUnreadMessageCount(RequestCallBack cb) {
        // Answer handling is the caller's; FloatViewManager.setUnreadCount takes the count.
        post(OutilString.UNREAD_URL, session(), cb, false);
    }

    /** Role data of the game: type entry, game_view, role or level, with the role's fields. */
    public void statisticsRoleInfo(InitBeanmayi init, String type, HashMap<String, String> infos, String pdata) {
        // Order matters: session() replaces common's gid and pkid with ZsPlatform.init's, infos
        // may then replace any field, and type and pdata win last.
        Map<String, String> form = common(init);
        form.putAll(session());
        form.putAll(infos);
        form.putAll(form("type", type, "pdata", pdata));
        post(OutilString.STATS_URL, form, LOG, false);
    }

    public void getOneUserInfo(String account, String uid, String token, String ext, RequestCallBack cb, boolean showDialog) {
        // Uses the credentials given, not the session, so any account can be asked for.
        post(OutilString.USER_INFO_URL, form("account", account, "uid", uid, "token", token, "ext", ext), cb, showDialog);
    }

    public void getMarqueeMessage(RequestCallBack cb, boolean showDialog) {
        post(OutilString.MARQUEE_URL, session(), cb, showDialog);
    }

    public void checkComplainReply(RequestCallBack cb) {
        post(OutilString.COMPLAIN_REPLY_URL, session(), cb, false);
    }

    public void realname(String name, String idCard, boolean showDialog, RequestCallBack cb) {
        Map<String, String> form = session();
        form.put("realname", name);
        form.put("idcard", idCard);
        post(OutilString.REAL_NAME_URL, form, cb, showDialog);
    }

    public void getRedPacketBenefitsInfo(RequestCallBack cb) {
        post(OutilString.BENEFIT_INFO_URL, session(), cb, false);
    }

    public void joinBenefit(int benefitActivityId, RequestCallBack cb) {
        Map<String, String> form = session();
        form.put("id", String.valueOf(benefitActivityId));
        // Always asks for a dialog, which only appears when the context is an Activity.
        post(OutilString.BENEFIT_JOIN_URL, form, cb, true);
    }

    public void getAlipayAccount(RequestCallBack cb) {
        post(OutilString.BENEFIT_ALIPAY_URL, session(), cb, true);
    }

    public void getCashOutConfig(int benefitActivityId, RequestCallBack cb) {
        Map<String, String> form = session();
        form.put("id", String.valueOf(benefitActivityId));
        post(OutilString.BENEFIT_CASH_CONFIG_URL, form, cb, false);
    }

    public void submitCashOut(int cashOutType, int moneyId, RequestCallBack cb) {
        Map<String, String> form = session();
        form.put("paytype", String.valueOf(cashOutType));
        form.put("money_id", String.valueOf(moneyId));
        post(OutilString.BENEFIT_CASH_OUT_URL, form, cb, true);
    }

    public void getFloatKefuInfo(String type, RequestCallBack cb, boolean showDialog) {
        // Reads the global ZsPlatform.init rather than taking one as a parameter.
        Map<String, String> form = common(ZsPlatform.init);
        form.put("type", type);
        post(OutilString.KEFU_URL, form, cb, showDialog);
    }

    /** 不再提醒绑定手机 */
    public void ignoreUserLoginDays(InitBeanmayi init) {
        Map<String, String> form = common(init);
        form.putAll(session());
        // The answer is only logged.
        post(OutilString.IGNORE_LOGIN_DAYS_URL, form, LOG, false);
    }

    /** 意见反馈 */
    public void feedback(String content, String contact, RequestCallBack cb) {
        Map<String, String> form = session();
        form.put("content", content);
        form.put("contact", contact);
        post(OutilString.FEEDBACK_URL, form, cb, true);
    }

    public void getRegisterPictureInfo(String gameId, RequestCallBack cb) {
        post(OutilString.REGISTER_PICTURE_URL, form("gid", gameId), cb, false);
    }

    public void payRegist(HashMap<String, String> payInfo, RequestCallBack cb, boolean showDialog) {
        // Copied into a LinkedHashMap so the body has one fixed order for the request; that order
        // is the HashMap's iteration order.
        post(OutilString.PAY_REGIST_URL, new LinkedHashMap<String, String>(payInfo), cb, showDialog);
    }

    public void checkPayStatus(String uid, String orderId, String gameId, RequestCallBack cb) {
        post(OutilString.PAY_STATUS_URL, form("uid", uid, "orderid", orderId, "gid", gameId), cb, false);
    }

    /** 上传测试埋点 */
    public void uploadTestLogDataTrack(RequestParams params) {
        try {
            // The already encoded body is read from the entity of params and sent as-is through
            // the String overload, skipping post(Map). When building or reading the entity fails,
            // the failure is logged and nothing is sent.
            post(OutilString.TEST_LOG_URL, read(params.getEntity(null).getContent()), LOG, false);
        } catch (Exception e) {
            BaseZHwanCore.sendLog("测试埋点上传失败：" + e);
        }
    }

    private void statistics(String type, InitBeanmayi init, String ext, String pdata) {
        // Shared by the login and power reports; session() replaces common's gid and pkid before
        // the report fields are added.
        Map<String, String> form = common(init);
        form.putAll(session());
        // The status, login time and memory fields come from init.
        form.putAll(form("type", type, "ext", ext, "pdata", pdata, "status", init.getStatus(),
                "logintime1", String.valueOf(init.getLogintime1()), "logintime2", String.valueOf(init.getLogintime2()),
                "logintime3", init.getLogintime3(), "memory1", init.getLoginmemory1(), "memory2", init.getLoginmemory2()));
        post(OutilString.STATS_URL, form, LOG, false);
    }

    private static Map<String, String> account(InitBeanmayi init, LoginInfomayi info) {
        // The login info's ip and areaid replace the values from common() and keep their
        // positions.
        Map<String, String> form = common(init);
        form.putAll(form("account", info.userName, "pwd", info.pwWord, "ip", info.thisIp,
                "areaid", info.areaId, "pdata", info.pdata));
        return form;
    }

    private static Map<String, String> common(InitBeanmayi init) {
        // The order here sets the first fields of every body built on it; osid is always 1.
        return form("gid", init.getGameid(), "pkid", init.getPkid(), "appid", init.getAppid(), "aid", init.getAdid(),
                "pid", init.getplatform(), "cid", init.getchannel(), "areaid", init.getarea(), "ver", init.getversion(),
                "ip", init.getWifiIp(), "imei", init.getImei(), "osid", "1");
    }

    /** The logged-in account and the game's server and role, for actions made after login. */
    private static Map<String, String> session() {
        // ZsPlatform.init must be set before any session call, or the getters below throw
        // NullPointerException.
        InitBeanmayi init = ZsPlatform.init;
        return form("uid", LoginInfomayi.zhognshangUid, "token", LoginInfomayi.zhognshangToken,
                "account", LoginInfomayi.zhognshangAccount, "gid", init.getGameid(), "pkid", init.getPkid(),
                "server", init.getServer(), "roleid", init.getRoleid());
    }

    /**
     * Takes keys and values in turn. An odd count throws ArrayIndexOutOfBoundsException at the
     * last key, and a repeated key keeps its first position with the last value: form("a", null,
     * "b", "1", "a", "2") gives a=2, b=1.
     */
    private static Map<String, String> form(String... pairs) {
        Map<String, String> form = new LinkedHashMap<String, String>();
        for (int i = 0; i < pairs.length; i += 2) {
            form.put(pairs[i], pairs[i + 1] == null ? "" : pairs[i + 1]);
        }
        return form;
    }

    private void post(String url, Map<String, String> form, RequestCallBack cb, boolean showDialog) {
        StringBuilder body = new StringBuilder();
        try {
            for (Map.Entry<String, String> field : form.entrySet()) {
                // The ampersand goes only between fields, so {gid=1, ver=2 0} gives gid=1&ver=2+0,
                // with URLEncoder turning the space into a plus.
                body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode(field.getKey(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(field.getValue() == null ? "" : field.getValue(), "UTF-8"));
            }
        } catch (java.io.UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
        post(url, body.toString(), cb, showDialog);
    }

    private void post(final String url, final String body, final RequestCallBack cb, boolean showDialog) {
        // Logged as a GET-style line, url?body, before anything is sent.
        BaseZHwanCore.sendLog(url + "?" + body);
        // A dialog needs an Activity window; with any other context the request runs without one.
        final ProgressDialog dialog = showDialog && context instanceof Activity ? new ProgressDialog(context) : null;
        if (dialog != null) {
            dialog.setMessage("请稍候...");
            // It cannot be cancelled, so it stays until the result is handed over on the main
            // thread.
            dialog.setCancelable(false);
            dialog.show();
        }
        // One new thread per request, with no pool and no order between requests that run at the
        // same time.
        new Thread(new Runnable() {
            @Override
            public void run() {
                int kind;
                String result;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(timeout);
                    connection.setReadTimeout(timeout);
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    OutputStream out = connection.getOutputStream();
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                    out.close();
                    int code = connection.getResponseCode();
                    // The outcome codes are 0 for success, 1 for error and 2 for timeout; any 2xx
                    // counts as success, for example 204 / 100 = 2.
                    kind = code / 100 == 2 ? 0 : 1;
                    // A non-2xx body is not read; the callback gets only the status, for example
                    // HTTP 404.
                    result = kind == 0 ? read(connection.getInputStream()) : "HTTP " + code;
                    connection.disconnect();
                } catch (SocketTimeoutException e) {
                    kind = 2;
                    result = "" + e.getMessage();
                } catch (Exception e) {
                    kind = 1;
                    result = "" + e;
                }
                // Copied into final locals so the main-thread Runnable can use them.
                final int outcome = kind;
                final String content = result;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Dismissed before the callback runs, on the same main thread that showed
                        // it.
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        if (outcome == 0) {
                            cb.onRequestSuccess(content);
                        } else if (outcome == 2) {
                            cb.onRequestTimeout(content);
                        } else {
                            cb.onRequestError(content);
                        }
                    }
                });
            }
        }).start();
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Stops at -1, the end of the stream; a 0 would also stop the loop, which read returns
        // only for an empty buffer.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        // Decoded as UTF-8 whatever charset the response declares.
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** For the requests whose answer nobody waits for: only logged. */
    private static final RequestCallBack LOG = new RequestCallBack() {
        @Override
        public void onRequestSuccess(String content) {
            BaseZHwanCore.sendLog("返回：" + content);
        }

        @Override
        public void onRequestError(String errorMsg) {
            BaseZHwanCore.sendLog("请求出错：" + errorMsg);
        }

        @Override
        public void onRequestTimeout(String errorMsg) {
            BaseZHwanCore.sendLog("请求超时：" + errorMsg);
        }
    };
}
