/*
 * Drives the SDK through its real screens under Robolectric. Each test calls
 * ChannelInterface.login, logout or buy on the host Activity and clicks views found by their
 * resource names. It then checks the answer code, the request forms recorded by BackendStandIn,
 * and the rows saved by JrttPayDao. Web pay pages are driven by calling their JavaScript bridge
 * objects directly, as the loaded page would. Asynchronous answers are awaited with waitUntil, and
 * the main looper is idled after calls that post to it. Pay tests log in first, because the pay
 * form carries the logged-in uid.
 */
package com.bravaRa.view;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.bravaRa.view.com.PayWebDialog;
import com.bravaRa.view.com.dialog.SdkDialog_Type;
import com.bravaRa.view.com.dialog.ry_hxmayi_SdkDialog_logout;
import com.bytedance.applog.GameReportHelper;
import com.lanvadex.core.RequestManager;
import com.lanvadex.db.JrttPayBean;
import com.lanvadex.db.JrttPayDao;
import com.lanvadex.means.OutilString;
import com.lanvadex.means.OutilTool;
import com.lanvadex.msdk.api.LoginInfomayi;
import com.lanvadex.msdk.api.listener.RealNameSingleListener;
import com.lanvadex.msdk.api.sdk.ZsPlatform;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import backend.BackendStandIn;
import backend.SdkRoutes;
import prj.chameleon.channelapi.ChannelInterface;
import prj.chameleon.entity.PayParam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Screens.*;

/** Phone registration, QQ / WeChat login and pay, from the login screens and ChannelInterface.buy, on the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginPayJobsTest {
    /**
     * Holds the rebuilt config package from configWithout; JUnit deletes it after every test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Activity host;
    /**
     * Counts account-logout callbacks. It is passed as the IAccountActionListener of every login,
     * so the expired-login case can see exactly one more.
     */
    private final AtomicInteger logouts = new AtomicInteger();

    @Before
    public void setUp() throws Exception {
        // A fresh host Activity before each test.
        host = startSdk();
    }

    /** Phone registration with the SMS code (agreement, wrong code), then recovery (network error, timeout) and login with the new password. */
    @Test
    public void phoneRegistrationAndPasswordRecovery() throws Exception {
        Cb login = new Cb();
        // With no account signed in yet, login opens the registration screen, and
        // rl_login_phone_min leads to phone registration.
        ChannelInterface.login(host, login, logouts::incrementAndGet);
        latest(RyRegisterViewDialog.class).findViewById(id("rl_login_phone_min")).performClick();
        RyRegisterPhoneViewDialog phoneDialog = latest(RyRegisterPhoneViewDialog.class);
        assertEquals("手机注册", text(phoneDialog, "tv_phone_title"));
        // 139 plus eight digits from nanoTime, zero-padded to eleven. For example, a nanoTime
        // ending in 56789012 gives 13956789012, a number unlikely to be registered already.
        String phone = "139" + String.format("%08d", System.nanoTime() % 100000000);
        // A seven-digit number is refused with the wrong-number prompt.
        setText(phoneDialog, "et_phone_number", "1390000");
        assertEquals("输入手机号码有误", message(phoneDialog, "tv_phone_get_code"));
        setText(phoneDialog, "et_phone_number", phone);
        assertEquals("验证码已发送", message(phoneDialog, "tv_phone_get_code"));
        // The code the backend issued for this number, read from SdkRoutes. A non-null value shows
        // that the send reached it.
        String code = SdkRoutes.smsCode(phone);
        assertNotNull(code);
        assertFalse(phoneDialog.findViewById(id("tv_phone_get_code")).isEnabled());

        setText(phoneDialog, "et_phone_pwd", "secret1");
        // After this click the agreement counts as not accepted. Submit shows the read-and-agree
        // prompt until tv_agree is pressed on the agreement screen.
        phoneDialog.findViewById(id("iv_phone_checked")).performClick();
        setText(phoneDialog, "et_phone_code", code);
        assertEquals("请先阅读并同意用户注册协议", message(phoneDialog, "tv_phone_submit"));
        phoneDialog.findViewById(id("tv_phone_protocol")).performClick();
        latest(RyRegisterAgreementViewDialog.class).findViewById(id("tv_agree")).performClick();
        // A code that can never match: 000000, or 111111 when the real code happens to be 000000.
        setText(phoneDialog, "et_phone_code", "000000".equals(code) ? "111111" : "000000");
        assertEquals("验证码错误", message(phoneDialog, "tv_phone_submit"));
        // A refused submit produces no login answer at all.
        assertNull(login.code);
        setText(phoneDialog, "et_phone_code", code);
        phoneDialog.findViewById(id("tv_phone_submit")).performClick();
        waitUntil("phone registration", () -> login.code != null);
        assertEquals(0, (int) login.code);
        // The new account is named by its phone number.
        assertEquals(phone, LoginInfomayi.zhognshangAccount);

        ChannelInterface.logout(host, new Cb());
        Cb relogin = new Cb();
        // With an account now known, login opens the account screen instead. tv_login_forget_pwd
        // reuses the phone dialog for recovery.
        ChannelInterface.login(host, relogin, logouts::incrementAndGet);
        latest(RyAccountLoginViewDialog.class).findViewById(id("tv_login_forget_pwd")).performClick();
        RyRegisterPhoneViewDialog recovery = latest(RyRegisterPhoneViewDialog.class);
        assertEquals("找回密码", text(recovery, "tv_phone_title"));
        setText(recovery, "et_phone_number", phone);
        assertEquals("验证码已发送", message(recovery, "tv_phone_get_code"));
        setText(recovery, "et_phone_code", SdkRoutes.smsCode(phone));
        setText(recovery, "et_phone_pwd", "renewed2");
        // Each route override shapes one failed findPwd. A thrown exception gives the
        // network-error prompt, and a 1500 ms reply against a 300 ms timeout gives the timeout
        // prompt.
        try {
            BackendStandIn.route("/sdk/findPwd", f -> {
                throw new IllegalStateException("server down");
            });
            assertEquals("网络出错误，请重试", message(recovery, "tv_phone_submit"));
            ReflectionHelpers.setStaticField(RequestManager.class, "timeout", 300);
            BackendStandIn.route("/sdk/findPwd", f -> {
                Thread.sleep(1500);
                return "{}";
            });
            assertEquals("网络超时", message(recovery, "tv_phone_submit"));
        } finally {
            // Restore the 15 s timeout and the normal routes before the real submit below and
            // before later tests. Otherwise they would fail the same way.
            ReflectionHelpers.setStaticField(RequestManager.class, "timeout", 15000);
            SdkRoutes.register();
        }
        // The changed password closes recovery and reopens account login with the phone filled in.
        // The old password is refused there, and the new one logs in.
        recovery.findViewById(id("tv_phone_submit")).performClick();
        waitUntil("password changed", () -> !recovery.isShowing());
        RyAccountLoginViewDialog accountLogin = latest(RyAccountLoginViewDialog.class);
        assertTrue(accountLogin.isShowing());
        assertEquals(phone, text(accountLogin, "et_login_account"));
        setText(accountLogin, "et_login_pwd", "secret1");
        assertEquals("密码错误", message(accountLogin, "tv_login_submit"));
        setText(accountLogin, "et_login_pwd", "renewed2");
        accountLogin.findViewById(id("tv_login_submit")).performClick();
        waitUntil("login with the new password", () -> relogin.code != null);
        assertEquals(0, (int) relogin.code);
    }

    /** WeChat and QQ sign-in end in login code 0; a config without app id shows "参数错误". */
    @Test
    public void thirdPartyLogin() throws Exception {
        // WeChat must appear installed before its sign-in button gives an answer.
        installWeChat();
        Cb wx = new Cb();
        ChannelInterface.login(host, wx, logouts::incrementAndGet);
        latest(RyRegisterViewDialog.class).findViewById(id("rl_login_wx")).performClick();
        waitUntil("WeChat login", () -> wx.code != null);
        assertEquals(0, (int) wx.code);
        assertTrue(LoginInfomayi.zhognshangAccount.startsWith("wx"));
        // WeChat sign-in posts to /sdk/thirdLogin with type 1; its account name starts with wx,
        // while QQ's starts with qq.
        assertEquals("1", last("/sdk/thirdLogin").get("type"));
        // Kept to check that a second WeChat sign-in maps to the same uid.
        String wxUid = LoginInfomayi.zhognshangUid;

        ChannelInterface.logout(host, new Cb());
        Cb qq = new Cb();
        ChannelInterface.login(host, qq, logouts::incrementAndGet);
        // After logout, login opens the account screen, and tv_login_register goes back to the
        // screen with the third-party buttons.
        latest(RyAccountLoginViewDialog.class).findViewById(id("tv_login_register")).performClick();
        latest(RyRegisterViewDialog.class).findViewById(id("rl_login_qq")).performClick();
        waitUntil("QQ login", () -> qq.code != null);
        assertEquals(0, (int) qq.code);
        assertTrue(LoginInfomayi.zhognshangAccount.startsWith("qq"));

        ChannelInterface.logout(host, new Cb());
        Cb wxAgain = new Cb();
        ChannelInterface.login(host, wxAgain, logouts::incrementAndGet);
        latest(RyAccountLoginViewDialog.class).findViewById(id("tv_login_register")).performClick();
        latest(RyRegisterViewDialog.class).findViewById(id("rl_login_wx")).performClick();
        waitUntil("WeChat login again", () -> wxAgain.code != null);
        assertEquals(wxUid, LoginInfomayi.zhognshangUid);

        AtomicInteger thirdLogins = new AtomicInteger();
        // Built directly on a context whose config lacks both app ids. The listener counts
        // third-party logins, and a count of zero shows that neither button started one.
        RyRegisterViewDialog noAppId = new RyRegisterViewDialog(configWithout("qq_app_id", "wx_app_id"), null, ZsPlatform.init,
                new RequestManager(host), new RealNameSingleListener() {
            @Override
            public void onCallback_sucees(int code, Bundle bundle) {
            }

            @Override
            public void onCallbackThirdLogin(int code, Bundle bundle, RyRegisterViewDialog dialog) {
                thirdLogins.incrementAndGet();
            }
        });
        noAppId.show();
        assertEquals("参数错误", message(noAppId, "rl_login_qq"));
        assertEquals("参数错误", message(noAppId, "rl_login_wx"));
        assertEquals(0, thirdLogins.get());
    }

    /** The pay page's bridge → order registered → cashier's 已完成支付 → 11 unpaid, 0 once paid; the order is saved and its status asked. */
    @Test
    public void payThroughCashier() throws Exception {
        login();
        // G plus nanoTime keeps every order id unique, so saved rows never mix between payments.
        String order = "G" + System.nanoTime();
        Cb pay = buy(order, 600);
        RyPayWebDialog payDialog = latest(RyPayWebDialog.class);
        // The pay dialog's web view loads PAY_TYPE_SWITCH with the order as its query string.
        String url = shadowOf(web(payDialog)).getLastLoadedUrl();
        assertTrue(url, url.startsWith(OutilString.PAY_TYPE_SWITCH + "?"));
        JSONObject form = pageOrder(url, "1");
        assertEquals(order, form.getString("gameOrder"));
        // money is in yuan: the 600 fen passed to buy shows as 6.
        assertEquals("6", form.getString("money"));
        assertEquals(LoginInfomayi.zhognshangUid, form.getString("uid"));

        ((RyPayWebDialog.JsAObj) shadowOf(web(payDialog)).getJavascriptInterface("android")).fromWebOpenPay(1, "", form.toString());
        waitUntil("cashier", () -> latest(PayWebDialog.class) != null);
        PayWebDialog cashier = latest(PayWebDialog.class);
        assertFalse(payDialog.isShowing());
        // The cashier replaces the pay dialog and opens the SDK's own order, whose id starts with
        // SDK.
        assertTrue(shadowOf(web(cashier)).getLastLoadedUrl().contains("/page/cashier?orderid=SDK"));
        assertEquals(order, last("/sdk/pay/register").get("gameOrder"));
        // The order is saved before payment, under pay type H5-1 for type 1.
        assertEquals("H5-1", payType(order));

        // Clicked while the backend still has the order unpaid, the cashier closes and buy answers
        // 11.
        clickPaid(cashier);
        waitUntil("pay callback", () -> pay.code != null);
        assertEquals(11, (int) pay.code);
        assertFalse(cashier.isShowing());
        // paid: the status check (5 s later) sends the pay event, then drops the saved row
        int events = GameReportHelper.EVENTS.size();
        SdkRoutes.markPaid(order);
        // last fails on an empty list, so isEmpty is checked first.
        waitUntil("pay status check", () -> !BackendStandIn.requestsTo("/sdk/pay/status").isEmpty()
                && order.equals(last("/sdk/pay/status").get("orderid")));
        waitUntil("saved row deleted", () -> payType(order) == null);
        // The new event's tail holds the product count 60, pay type H5-1, the ¥ sign, true and the
        // amount 6. The event text doubles as the failure message.
        assertTrue(GameReportHelper.EVENTS.get(events), GameReportHelper.EVENTS.get(events).endsWith(":60:H5-1:¥:true:6"));

        String paidOrder = "G" + System.nanoTime();
        Cb paid = buy(paidOrder, 600);
        openPay(latest(RyPayWebDialog.class), "1", null);
        // A different cashier object shows that a new one opened.
        waitUntil("second cashier", () -> latest(PayWebDialog.class) != cashier);
        // This time the order is marked paid before the click, so buy answers 0 instead of 11.
        SdkRoutes.markPaid(paidOrder);
        clickPaid(latest(PayWebDialog.class));
        waitUntil("paid callback", () -> paid.code != null);
        assertEquals(0, (int) paid.code);
    }

    /** The WeChat mini program pays (11 through RyWXMinPayDialog, 99 straight), its order saved; without WeChat a hint and 11. */
    @Test
    public void miniProgramPay() throws Exception {
        login();
        // Tried before installWeChat, so the host has no WeChat package yet. The launch baseline
        // below is taken after this attempt.
        Cb noWeChat = buy("G" + System.nanoTime(), 600);
        openPay(latest(RyPayWebDialog.class), "11", null);
        waitUntil("answer", () -> noWeChat.code != null);
        assertEquals(11, (int) noWeChat.code);
        assertEquals("需要安装微信", ShadowToast.getTextOfLatestToast());

        installWeChat();
        // A baseline of launch requests and a successful mini-program answer; each of the three
        // payments below must add one launch.
        int launched = WXLaunchMiniProgram.LAUNCHED.size();
        WXLaunchMiniProgram.answer = "success";
        String order = "G" + System.nanoTime();
        Cb paid = buy(order, 600);
        openPay(latest(RyPayWebDialog.class), "11", null);
        // Type 11 first shows RyWXMinPayDialog with the game's order id, and tv_wx_pay launches
        // the mini program.
        waitUntil("order answer", () -> latest(RyWXMinPayDialog.class) != null);
        RyWXMinPayDialog wxDialog = latest(RyWXMinPayDialog.class);
        assertEquals("订单号：" + order, text(wxDialog, "tv_wx_order"));
        wxDialog.findViewById(id("tv_wx_pay")).performClick();
        waitUntil("mini program pay", () -> paid.code != null);
        assertEquals(0, (int) paid.code);
        WXLaunchMiniProgram.Req req = WXLaunchMiniProgram.LAUNCHED.get(WXLaunchMiniProgram.LAUNCHED.size() - 1);
        // The launch path opens the pay page for the SDK order.
        assertTrue(req.path.startsWith("pages/pay/index?orderid=SDK"));
        // Type 11 and type 99 each save the order under their own pay-type label.
        assertEquals("微信小程序-ipaynow", payType(order));

        String direct = "G" + System.nanoTime();
        Cb directPaid = buy(direct, 600);
        openPay(latest(RyPayWebDialog.class), "99", null);
        waitUntil("direct mini program pay", () -> directPaid.code != null);
        assertEquals(0, (int) directPaid.code);
        assertEquals("微信小程序-zh", payType(direct));

        // A cancelled mini program answers 11. Counting its launch gives three launches since the
        // baseline.
        WXLaunchMiniProgram.answer = "cancel";
        Cb cancelled = buy("G" + System.nanoTime(), 600);
        openPay(latest(RyPayWebDialog.class), "99", null);
        waitUntil("cancelled", () -> cancelled.code != null);
        assertEquals(11, (int) cancelled.code);
        assertEquals(launched + 3, WXLaunchMiniProgram.LAUNCHED.size());
    }

    /** Pay error paths: back key → confirm → 11; server refusal → limit dialog (expired login → 去登录 logs out). */
    @Test
    public void backKeyAndRefusals() throws Exception {
        login();
        Cb back = buy("G" + System.nanoTime(), 600);
        RyPayWebDialog payDialog = latest(RyPayWebDialog.class);
        // Back on the pay page asks before giving up. The left button keeps the page open with no
        // answer, and the right one answers 11 and closes it.
        payDialog.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        SdkDialog_Type confirm = latest(SdkDialog_Type.class);
        assertEquals("未成功支付，是否取消此次充值？", text(confirm, "tv_dialog_message"));
        confirm.findViewById(id("tv_dialog_left")).performClick();
        assertTrue(payDialog.isShowing());
        assertNull(back.code);
        payDialog.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        confirm.findViewById(id("tv_dialog_right")).performClick();
        assertEquals(11, (int) back.code);
        assertFalse(payDialog.isShowing());

        Cb noOrder = buy("G" + System.nanoTime(), 600);
        // A blank gameOrder is refused; the limit dialog shows the reason, and its OK button
        // answers 11.
        openPay(latest(RyPayWebDialog.class), "1", "gameOrder");
        waitUntil("limit dialog", () -> latest(ry_hxmayi_SdkDialog_logout.class) != null);
        ry_hxmayi_SdkDialog_logout limit = latest(ry_hxmayi_SdkDialog_logout.class);
        assertEquals("充值限制", text(limit, "tv_dialog_title"));
        assertEquals("订单号不能为空", text(limit, "tv_dialog_message"));
        assertEquals("确定", text(limit, "tv_dialog_button"));
        limit.findViewById(id("tv_dialog_button")).performClick();
        assertEquals(11, (int) noOrder.code);

        buy("G" + System.nanoTime(), 600);
        // A blank token reads as an expired login, and that dialog's button adds exactly one to
        // logouts.
        openPay(latest(RyPayWebDialog.class), "1", "token");
        waitUntil("expired dialog", () -> latest(ry_hxmayi_SdkDialog_logout.class) != limit);
        ry_hxmayi_SdkDialog_logout expired = latest(ry_hxmayi_SdkDialog_logout.class);
        assertEquals("登录信息已过期，请重新登录", text(expired, "tv_dialog_message"));
        assertEquals("去登录", text(expired, "tv_dialog_button"));
        int before = logouts.get();
        expired.findViewById(id("tv_dialog_button")).performClick();
        assertEquals(before + 1, logouts.get());
    }

    // --- helpers ---

    private void login() throws InterruptedException {
        Cb login = new Cb();
        ChannelInterface.login(host, login, logouts::incrementAndGet);
        // The first login of a test opens the registration screen, and tv_submit signs in with no
        // extra input.
        latest(RyRegisterViewDialog.class).findViewById(id("tv_submit")).performClick();
        waitUntil("login", () -> login.code != null);
        assertEquals(0, (int) login.code);
    }

    /**
     * Fixed order details with the given amount in fen. The main looper is idled so the pay dialog
     * exists when this returns.
     */
    private Cb buy(String order, int fen) {
        PayParam param = new PayParam();
        param.setOrderId(order);
        param.setServerId("s1");
        param.setRealPayMoney(fen);
        param.setProductCount(60);
        param.setProductName("钻石");
        param.setPayInfo("60钻石");
        param.setRoleName("勇者");
        param.setRoleId("r1");
        Cb cb = new Cb();
        ChannelInterface.buy(host, param, cb);
        ShadowLooper.idleMainLooper();
        return cb;
    }

    /** What the pay page's button of this pay type sends: the order form, minus one field if named. */
    private static JSONObject pageOrder(String url, String payName) throws Exception {
        JSONObject form = new JSONObject();
        // Splits on the first = only, so a value holding = stays whole, and a pair without = maps
        // to an empty string. For example, a=1&b=x%3Dy gives a: 1 and b: x=y.
        for (String pair : url.substring(url.indexOf('?') + 1).split("&")) {
            String[] kv = pair.split("=", 2);
            form.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        // put returns the object itself, so the filled form is returned directly.
        return form.put("payName", payName);
    }

    private void openPay(RyPayWebDialog payDialog, String payName, String dropField) throws Exception {
        JSONObject form = pageOrder(shadowOf(web(payDialog)).getLastLoadedUrl(), payName);
        // The named field is blanked rather than removed, so the request still carries it, empty.
        if (dropField != null) {
            form.put(dropField, "");
        }
        ((RyPayWebDialog.JsAObj) shadowOf(web(payDialog)).getJavascriptInterface("android")).fromWebOpenPay(1, "", form.toString());
        // Idled so work the bridge posted to the main thread runs before the caller checks the
        // result.
        ShadowLooper.idleMainLooper();
    }

    /** Clicks the cashier page's 已完成支付: its bridge gets the code that the page's button sends. */
    private void clickPaid(PayWebDialog cashier) throws Exception {
        // Fetches the cashier page's HTML from the URL it loaded.
        String page = new String(new URL(shadowOf(web(cashier)).getLastLoadedUrl()).openStream().readAllBytes(), "UTF-8");
        // Takes the number the 已完成支付 button passes to fromWebClose; for example,
        // fromWebClose(3,'') gives 3.
        Matcher button = Pattern.compile("fromWebClose\\((\\d+),''\\)\">已完成支付").matcher(page);
        // When nothing matches, the page itself becomes the failure message.
        assertTrue(page, button.find());
        ((PayWebDialog.PayBridge) shadowOf(web(cashier)).getJavascriptInterface("android")).fromWebClose(Integer.parseInt(button.group(1)), "");
    }

    /** The pay type of the order's saved report row, or null when none is saved. */
    private String payType(String order) {
        // Returns the first saved row with this order id, scanning rows in the order JrttPayDao
        // returns them.
        for (JrttPayBean bean : new JrttPayDao(host).getJrttPayDatas()) {
            if (order.equals(bean.getOrderId())) {
                return bean.getPayType();
            }
        }
        return null;
    }

    private void installWeChat() {
        shadowOf(host.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        PackageInfo info = new PackageInfo();
        // WeChat's package name; installing a package under it makes WeChat count as present, and
        // INTERNET is granted alongside.
        info.packageName = "com.tencent.mm";
        shadowOf(host.getPackageManager()).installPackage(info);
    }

    /** The host with a config asset lacking these keys. */
    private Context configWithout(String... keys) throws Exception {
        // Reads the config the host ships and drops the given keys.
        Properties config = OutilTool.readPropertites(host, OutilString.CONFIG_FILE);
        for (String key : keys) {
            config.remove(key);
        }
        File apk = tmp.newFile("config.apk");
        // The kept keys go into a zip under assets/, the layout an AssetManager reads from a
        // package file.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(apk))) {
            out.putNextEntry(new ZipEntry("assets/" + OutilString.CONFIG_FILE));
            config.store(out, null);
        }
        final AssetManager assets = AssetManager.class.newInstance();
        // addAssetPath is not public API, so it is called by reflection.
        AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, apk.getPath());
        // Reading isThirdLogin back as 3 shows that the rewritten asset is the one served and that
        // the other keys survived.
        assertEquals("3", OutilTool.readPropertites(new ContextWrapper(host) {
            @Override
            public AssetManager getAssets() {
                return assets;
            }
        }, OutilString.CONFIG_FILE).getProperty("isThirdLogin"));
        return new ContextWrapper(host) {
            @Override
            public AssetManager getAssets() {
                return assets;
            }
        };
    }

    private static Map<String, String> last(String path) {
        List<Map<String, String>> forms = BackendStandIn.requestsTo(path);
        // Form of the latest request to path; it throws when no request was made.
        return forms.get(forms.size() - 1);
    }

    private WebView web(Dialog dialog) {
        // The pay dialog and the cashier both host their page in the view named zspaywebView.
        return (WebView) dialog.findViewById(id("zspaywebView"));
    }
}
