/*
 * Runs the channel SDK end to end through ChannelInterface on Robolectric activities with
 * BackendStandIn serving the SDK routes: init, registration and login, logout, exit, role uploads,
 * player info, the float ball and its menus, and the unread-message toast. setUp starts the
 * backend and builds host; most tests then call initSdk, register a generated account with
 * registerGenerated and drive the dialogs by finding views by resource name and clicking them.
 * Results are read from Cb callbacks, the backend's request logs and static fields such as
 * LoginInfomayi.zhognshangUid. Several steps sleep 2.1 s first because the forms and the toast
 * ignore taps inside 2 s.
 */
package com.lanvadex.msdk;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bravaRa.view.RyAccountLoginViewDialog;
import com.bravaRa.view.RyRegisterViewDialog;
import com.bravaRa.view.RyWebViewDialog;
import com.bravaRa.view.com.RyClientServiceDialog;
import com.bravaRa.view.com.RyUserInfoRealNameDialog;
import com.bravaRa.view.com.RyLoginWelcomeDialog;
import com.bravaRa.view.com.RyUserCenterDialog;
import com.bravaRa.view.com.Ry_TestView;
import com.bravaRa.view.com.Ry_WelcomePage;
import com.bravaRa.view.com.dialog.RySdkNetworkErrorDialog;
import com.bravaRa.view.com.dialog.SdkDialog_Type;
import com.lanvadex.core.floatview.messagetoast.MessageToastManager;
import com.lanvadex.core.floatview.view.FloatViewManager;
import com.lanvadex.means.OutilString;
import com.lanvadex.means.OutilTool;
import com.lanvadex.msdk.api.LoginInfomayi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import backend.BackendStandIn;
import backend.SdkRoutes;
import prj.chameleon.channelapi.ChannelInterface;
import prj.chameleon.entity.UserUploadParam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Screens.*;

/** The channel SDK's jobs through ChannelInterface on the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CoreJobsTest {
    private Activity host;

    @Before
    public void setUp() throws Exception {
        BackendStandIn.start();
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Splash while init asks the backend, code 0; a failing server gets the retry dialog. */
    @Test
    public void initShowsSplashAndRetriesAfterNetworkError() throws Exception {
        // The registered init route is taken from BackendStandIn's ROUTES map so the finally block
        // can put it back; until then every init request throws on the backend.
        Map<String, BackendStandIn.Route> routes = routes();
        BackendStandIn.Route initRoute = routes.get("/sdk/init");
        BackendStandIn.route("/sdk/init", f -> {
            throw new IllegalStateException("server down");
        });
        Cb cb = new Cb();
        final RySdkNetworkErrorDialog error;
        try {
            ChannelInterface.onCreate(host);
            // While init fails, the splash stays attached and cb.code stays null, so a network
            // error never reaches the game's callback, only the retry dialog.
            ChannelInterface.init(host, false, cb);
            assertNotNull(child(Ry_WelcomePage.class));
            waitUntil("network error dialog", () -> latest(RySdkNetworkErrorDialog.class) != null);
            error = latest(RySdkNetworkErrorDialog.class);
            assertTrue(error.isShowing());
            assertNull(cb.code);
            assertNotNull(child(Ry_WelcomePage.class));
        } finally {
            // Put back in finally so the retry below, and later tests, reach the normal route even
            // when an assertion above fails.
            BackendStandIn.route("/sdk/init", initRoute);
        }
        Button retry = (Button) error.findViewById(id("button1"));
        assertSame(error.getContext(), retry.getContext());
        assertEquals("重试", retry.getText().toString());
        assertEquals("网络异常，请检查网络连接", text(error, "hxmayi_id_dialog_title"));
        // Retry resends init against the restored route; success dismisses the dialog, removes the
        // splash and reports code 0, and without debug=1 no Ry_TestView is added.
        retry.performClick();
        waitUntil("init callback", () -> cb.code != null);
        assertEquals(0, (int) cb.code);
        assertFalse(error.isShowing());
        assertNull(child(Ry_WelcomePage.class));
        assertNull(child(Ry_TestView.class));
        // The newest entry is checked because the failed attempts may be in the log as well.
        List<Map<String, String>> inits = BackendStandIn.requestsTo("/sdk/init");
        assertEquals("1001", inits.get(inits.size() - 1).get("gid"));
        assertEquals("2001", inits.get(inits.size() - 1).get("pkid"));
    }



    /** With debug=1 in the config asset init opens the debug log panel, stats rows labelled; two taps on its icon close it. */
    @Test
    public void debugConfigOpensLogPanel() throws Exception {
        // host is swapped so initSdk and child work on the activity whose assets carry debug=1.
        Activity debugHost = Robolectric.buildActivity(DebugConfigActivity.class).setup().get();
        host = debugHost;
        initSdk();
        Ry_TestView panel = child(Ry_TestView.class);
        assertNotNull(panel);
        ChannelInterface.uploadUserData(host, role(1, 10));
        ListView rows = (ListView) panel.findViewById(id("lv"));
        // Waits until the adapter count equals BaseZHwanCore.strings.size(), so every logged line
        // is listed before the rows are read.
        waitUntil("log rows", () -> rows.getAdapter().getCount() == BaseZHwanCore.strings.size());
        StringBuilder shown = new StringBuilder();
        // Row texts are joined so a failure prints the whole log; role(1, 10) must have produced
        // the stats line for entry with OutilString.STATS_URL.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            shown.append(((TextView) rows.getAdapter().getView(i, null, rows).findViewById(android.R.id.text1)).getText()).append('\n');
        }
        assertTrue(shown.toString(), shown.toString().contains("统计【entry】" + OutilString.STATS_URL));
        View close = panel.findViewById(id("iv_close"));
        // Two full down/up pairs are sent on the close icon; the panel leaves the content view
        // only after the second.
        for (int i = 0; i < 2; i++) {
            close.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
            close.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        }
        assertNull(child(Ry_TestView.class));

        // a panel taken off its screen stops polling
        Ry_TestView second = new Ry_TestView(host, null);
        // A fresh panel is added and then detached; isLoop must be false afterwards, read through
        // ReflectionHelpers.
        host.addContentView(second, new ViewGroup.LayoutParams(-1, -1));
        ((ViewGroup) second.getParent()).removeView(second);
        assertFalse((boolean) ReflectionHelpers.getField(second, "isLoop"));
    }

    /** A host whose config asset turns debug on (a copy of the shipped one with debug=1). */
    public static class DebugConfigActivity extends Activity {
        private AssetManager debugAssets;

        @Override
        public AssetManager getAssets() {
            // Built on first use and cached, so every later call returns the same AssetManager.
            if (debugAssets == null) {
                try {
                    // Writes a temporary zip laid out like an APK, with each asset under assets/,
                    // so an AssetManager can load it as an asset path.
                    File apk = File.createTempFile("debug-config", ".apk");
                    apk.deleteOnExit();
                    try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
                        // Entries that cannot be opened as a file, such as directories, throw
                        // IOException and are skipped.
                        for (String name : super.getAssets().list("")) {
                            Properties asset = new Properties();
                            try (InputStream in = super.getAssets().open(name)) {
                                asset.load(new InputStreamReader(in, StandardCharsets.UTF_8));
                            } catch (IOException directory) {
                                continue;
                            }
                            // Every asset is read and written back as Properties, and CONFIG_FILE
                            // alone gets debug set to 1.
                            if (OutilString.CONFIG_FILE.equals(name)) {
                                asset.setProperty("debug", "1");
                            }
                            zip.putNextEntry(new ZipEntry("assets/" + name));
                            // The writer is flushed but never closed, since closing it would close
                            // the zip stream before the next entry.
                            Writer out = new OutputStreamWriter(zip, StandardCharsets.UTF_8);
                            asset.store(out, null);
                            out.flush();
                        }
                    }
                    // The AssetManager constructor and addAssetPath are hidden from the public
                    // Android API, so both are reached by reflection.
                    AssetManager assets = AssetManager.class.getDeclaredConstructor().newInstance();
                    AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, apk.getPath());
                    debugAssets = assets;
                } catch (Exception e) {
                    // Rethrown unchecked because getAssets cannot declare checked exceptions.
                    throw new IllegalStateException(e);
                }
            }
            return debugAssets;
        }
    }

    /** A first run opens registration with a generated account; bad inputs get their hints. */
    @Test
    public void firstRunRegistersGeneratedAccount() throws Exception {
        initSdk();
        Cb login = new Cb();
        // With no remembered account, login opens the registration dialog filled with a generated
        // account and password.
        ChannelInterface.login(host, login, () -> { });
        RyRegisterViewDialog dialog = latest(RyRegisterViewDialog.class);
        assertTrue(dialog.isShowing());
        EditText account = (EditText) dialog.findViewById(id("et_account"));
        EditText pwd = (EditText) dialog.findViewById(id("et_pwd"));
        String generated = account.getText().toString();
        String generatedPwd = pwd.getText().toString();
        assertTrue(generated, generated.length() >= 6 && generated.length() <= 16 && !generated.matches("\\d{11}"));
        View submit = dialog.findViewById(id("tv_submit"));
        // Each hint call sleeps 2.1 s first so the form's one-submit-per-2-s rule does not swallow
        // the click.
        assertEquals("请输入账号", hint(submit, account, "", pwd, generatedPwd));
        assertEquals("账号需在6位到16位之间！", hint(submit, account, "abc12", pwd, generatedPwd));
        assertEquals("账号不能为纯数字", hint(submit, account, "13800138000", pwd, generatedPwd));
        // Unchecking the agreement box blocks an otherwise valid submit; the second click checks
        // it again, and none of the rejected submits reached the callback.
        dialog.findViewById(id("iv_checked")).performClick();
        assertEquals("请先阅读并同意用户注册协议", hint(submit, account, generated, pwd, generatedPwd));
        dialog.findViewById(id("iv_checked")).performClick();
        assertNull(login.code);

        // Waits out the 2 s tap rule before the real submit.
        Thread.sleep(2100);
        account.setText(generated);
        pwd.setText(generatedPwd);
        submit.performClick();
        waitUntil("login callback", () -> login.code != null);
        assertEquals(0, (int) login.code);
        List<Map<String, String>> registers = BackendStandIn.requestsTo("/sdk/register");
        // The newest /sdk/register request must carry the generated account.
        assertEquals(generated, registers.get(registers.size() - 1).get("account"));
        // The callback's uid and session_id must equal the values login stored in the static
        // LoginInfomayi fields.
        assertEquals(LoginInfomayi.zhognshangUid, login.data.getString("uid"));
        assertEquals(LoginInfomayi.zhognshangToken, login.data.getString("session_id"));
        assertEquals(generated, LoginInfomayi.zhognshangAccount);
        assertEquals("欢迎" + generated + "进入游戏，祝您游戏愉快！", text(latest(RyLoginWelcomeDialog.class), "tv_login_welcome"));
        assertTrue(FloatViewManager.getFloatManager(host).isShowing());
        // the account screenshot asks for the storage permission first
        waitUntil("storage permission request", () -> shadowOf(host).getLastRequestedPermission() != null);
        assertEquals(999, shadowOf(host).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(host).getLastRequestedPermission().requestedPermissions[0]);
    }

    /** The remembered account is listed; a wrong password gets the server's message, the right one code 0. */
    @Test
    public void accountLoginWithRememberedAccount() throws Exception {
        initSdk();
        String account = registerGenerated();
        Cb logout = new Cb();
        // Logout keeps the account remembered, so the next login opens the account-login dialog,
        // filled with that account and its stored password, instead of registration.
        ChannelInterface.logout(host, logout);
        Cb login = new Cb();
        ChannelInterface.login(host, login, () -> { });
        RyAccountLoginViewDialog dialog = latest(RyAccountLoginViewDialog.class);
        assertTrue(dialog.isShowing());
        EditText etAccount = (EditText) dialog.findViewById(id("et_login_account"));
        EditText etPwd = (EditText) dialog.findViewById(id("et_login_pwd"));
        assertEquals(account, etAccount.getText().toString());
        ListView accounts = (ListView) dialog.findViewById(id("lv_login_accounts"));
        // The first item in the account list must be the registered account.
        assertEquals(account, accounts.getAdapter().getItem(0));
        String rightPwd = etPwd.getText().toString();

        // A wrong password shows the server's message and leaves the game's callback untouched.
        etPwd.setText(rightPwd + "x");
        dialog.findViewById(id("tv_login_submit")).performClick();
        assertEquals("密码错误", message());
        assertNull(login.code);

        etPwd.setText(rightPwd);
        dialog.findViewById(id("tv_login_submit")).performClick();
        waitUntil("login callback", () -> login.code != null);
        assertEquals(0, (int) login.code);
        assertEquals(account, LoginInfomayi.zhognshangAccount);
        assertFalse(dialog.isShowing());
    }

    /** Logout and the user centre's change account clear the login and remove the float ball. */
    @Test
    public void logoutAndChangeAccount() throws Exception {
        initSdk();
        AtomicInteger logouts = new AtomicInteger();
        // logouts counts calls to the logout listener that registerGenerated passes to
        // ChannelInterface.login.
        registerGenerated(logouts);
        FloatViewManager floatManager = FloatViewManager.getFloatManager(host);
        assertTrue(floatManager.isShowing());
        // the online timer counts 5 minutes of play while logged in
        SharedPreferences gameTime = host.getSharedPreferences("game_time_data_" + LoginInfomayi.zhognshangUid, 0);
        ShadowLooper.idleMainLooper(5, TimeUnit.MINUTES);
        assertEquals(5, gameTime.getInt("tourist_game_time", -1));
        floatManager.getFloatView().findViewById(id("tv_float_ball")).performClick();
        Dialog userCenter = latest(RyUserCenterDialog.class);
        assertTrue(userCenter.isShowing());
        // Change account calls the logout listener once, sets uid and token to empty strings,
        // hides the float ball and closes the user centre.
        userCenter.findViewById(id("iv_user_change_account")).performClick();
        assertEquals(1, logouts.get());
        assertEquals("", LoginInfomayi.zhognshangUid);
        assertEquals("", LoginInfomayi.zhognshangToken);
        assertFalse(floatManager.isShowing());
        assertFalse(userCenter.isShowing());
        // A second logout while logged out must not call the listener again, and 5 more idle
        // minutes must leave the stored time at 5, so the timer stopped at logout.
        ChannelInterface.logout(host, new Cb());
        assertEquals(1, logouts.get());
        ShadowLooper.idleMainLooper(5, TimeUnit.MINUTES);
        assertEquals(5, gameTime.getInt("tourist_game_time", -1));

        Cb login = new Cb();
        // The dialog is already filled, so an immediate submit logs back in; this login registers
        // logouts::incrementAndGet again, and the logout below brings the count to 2.
        ChannelInterface.login(host, login, logouts::incrementAndGet);
        RyAccountLoginViewDialog dialog = latest(RyAccountLoginViewDialog.class);
        dialog.findViewById(id("tv_login_submit")).performClick();
        waitUntil("login again", () -> login.code != null);
        assertEquals(0, (int) login.code);
        assertTrue(floatManager.isShowing());
        ChannelInterface.logout(host, new Cb());
        assertEquals(2, logouts.get());
        assertEquals("", LoginInfomayi.zhognshangAccount);
        assertFalse(floatManager.isShowing());
    }

    /** The exit question answers 25 with content 32 (exit) or 33 (keep playing). */
    @Test
    public void exitConfirm() throws Exception {
        initSdk();
        Cb keep = new Cb();
        ChannelInterface.exit(host, keep);
        SdkDialog_Type dialog = latest(SdkDialog_Type.class);
        assertEquals("确定要退出游戏吗？", text(dialog, "tv_dialog_message"));
        dialog.findViewById(id("tv_dialog_left")).performClick();
        assertEquals(25, (int) keep.code);
        assertEquals(33, keep.data.getInt("content"));
        assertFalse(dialog.isShowing());

        Cb exit = new Cb();
        ChannelInterface.exit(host, exit);
        // Each exit call builds a new SdkDialog_Type, so latest returns the second dialog here.
        latest(SdkDialog_Type.class).findViewById(id("tv_dialog_right")).performClick();
        assertEquals(25, (int) exit.code);
        assertEquals(32, exit.data.getInt("content"));
    }

    /** Role data reaches the stats endpoint as entry + game_view, role, or level, with the role. */
    @Test
    public void roleDataReachesStats() throws Exception {
        initSdk();
        registerGenerated();
        // Counts the existing stats requests so only those sent by these three uploads are looked
        // at.
        int before = BackendStandIn.requestsTo("/sdk/stats").size();
        ChannelInterface.uploadUserData(host, role(1, 10));
        ChannelInterface.uploadUserData(host, role(2, 1));
        ChannelInterface.uploadUserData(host, role(3, 11));
        // Three uploads must give at least four requests because action 1 sends two: entry and
        // game_view, both at level 10.
        waitUntil("stats requests", () -> BackendStandIn.requestsTo("/sdk/stats").size() >= before + 4);
        List<Map<String, String>> all = BackendStandIn.requestsTo("/sdk/stats");
        List<String> types = new ArrayList<>();
        for (Map<String, String> form : all.subList(before, all.size())) {
            // Only requests carrying serverId s1 come from these uploads; other stats requests are
            // skipped.
            if (!"s1".equals(form.get("serverId"))) {
                continue;
            }
            types.add(form.get("type") + ":" + form.get("roleLevel"));
            assertEquals("s1", form.get("server"));
            assertEquals("r1", form.get("roleid"));
            assertEquals("勇者", form.get("rolename"));
            assertEquals("一区", form.get("serverName"));
            assertEquals(LoginInfomayi.zhognshangUid, form.get("uid"));
        }
        // Sorted because the requests can arrive in any order; actions 1, 2 and 3 give entry and
        // game_view at 10, role at 1 and level at 11.
        Collections.sort(types);
        assertEquals(Arrays.asList("entry:10", "game_view:10", "level:11", "role:1"), types);
    }

    /** Player info is code 41 with the server's age; an unknown age (-1) counts as 18. */
    @Test
    public void playerInfoAgeFromServer() throws Exception {
        initSdk();
        registerGenerated();
        Cb unknown = new Cb();
        ChannelInterface.getPlayerInfo(host, unknown);
        assertEquals(41, (int) unknown.code);
        // Before verification the server's age is -1, which getPlayerInfo reports as 18 and adult.
        assertEquals(18, unknown.data.getInt("age"));
        assertTrue(unknown.data.getBoolean("is_adult"));

        FloatViewManager.getFloatManager(host).getFloatView().findViewById(id("tv_float_ball")).performClick();
        RyUserCenterDialog userCenter = latest(RyUserCenterDialog.class);
        userCenter.findViewById(id("tab_real_name_verify")).performClick();
        ((EditText) userCenter.findViewById(id("et_user_name"))).setText("张小明");
        ((EditText) userCenter.findViewById(id("et_user_id_card"))).setText(idCard(LocalDate.now().minusYears(12).minusDays(1)));
        userCenter.findViewById(id("btn_real_name_submit")).performClick();
        // uid is copied into a local so the lambda reads a fixed value instead of the static
        // field.
        String uid = LoginInfomayi.zhognshangUid;
        // Waits until the server's age has been stored as user_age in the uid's game_time_data_
        // preferences before asking for player info.
        waitUntil("age answer", () -> host.getSharedPreferences("game_time_data_" + uid, 0).getInt("user_age", -1) == 12);
        Cb minor = new Cb();
        ChannelInterface.getPlayerInfo(host, minor);
        assertEquals(41, (int) minor.code);
        assertEquals(12, minor.data.getInt("age"));
        assertFalse(minor.data.getBoolean("is_adult"));
    }


    /** The float ball's menu opens the customer-service centre with the server's contacts. */
    @Test
    public void floatMenuOpensClientService() throws Exception {
        initSdk();
        registerGenerated();
        View ball = FloatViewManager.getFloatManager(host).getFloatView();
        View menu = ball.findViewById(id("ll_float_menu"));
        // The menu starts hidden, the toggle shows it, and choosing client service hides it again
        // as the dialog opens.
        assertEquals(View.GONE, menu.getVisibility());
        ball.findViewById(id("tv_float_menu_toggle")).performClick();
        assertEquals(View.VISIBLE, menu.getVisibility());
        ball.findViewById(id("tv_float_client_service")).performClick();
        assertEquals(View.GONE, menu.getVisibility());
        RyClientServiceDialog service = latest(RyClientServiceDialog.class);
        assertTrue(service.isShowing());
        ViewGroup contacts = (ViewGroup) service.findViewById(id("ll_client_service"));
        // Contact rows are added after the server answers, so they are awaited; the first contact
        // is expected at child 1 and must be the QQ entry.
        waitUntil("contacts", () -> contacts.getChildCount() > 1);
        assertEquals("客服QQ", ((TextView) contacts.getChildAt(1).findViewById(id("tv_client_service_title"))).getText().toString());
        assertEquals(View.VISIBLE, service.findViewById(id("iv_client_service_banding_phone")).getVisibility());
        service.findViewById(id("iv_client_service_feedback")).performClick();
        assertTrue(latest(RyUserInfoRealNameDialog.class).isShowing());
    }

    /** Unread messages at login show the message toast; its tap opens the message centre, reading lowers the count. */
    @Test
    public void unreadMessageToast() throws Exception {
        // the toast manager first made while no activity is on top
        ReflectionHelpers.setStaticField(OutilTool.class, "topActivity", null);
        // Clearing the static instance makes getInstance build a new manager at this point.
        ReflectionHelpers.setStaticField(MessageToastManager.class, "instance", null);
        MessageToastManager.getInstance();
        initSdk();
        registerGenerated();
        String uid = LoginInfomayi.zhognshangUid;
        // Both messages are posted before logging out and back in, so the unread count is fetched
        // at the new login.
        SdkRoutes.postMessage(uid, "开服通知", "新服今日开启");
        SdkRoutes.postMessage(uid, "礼包", "领取新手礼包");
        ChannelInterface.logout(host, new Cb());
        Cb login = new Cb();
        ChannelInterface.login(host, login, () -> { });
        latest(RyAccountLoginViewDialog.class).findViewById(id("tv_login_submit")).performClick();
        waitUntil("login", () -> login.code != null);
        MessageToastManager toast = MessageToastManager.getInstance();
        waitUntil("message toast", () -> toast.isMessageToastShowing);
        // The count is kept in BaseZHwanCore.unreadCount, and the float ball shows its red dot
        // while it is above zero.
        assertEquals(2, BaseZHwanCore.unreadCount);
        assertEquals(View.VISIBLE, FloatViewManager.getFloatManager(host).getFloatView().findViewById(id("iv_float_red_dot")).getVisibility());

        Thread.sleep(2100); // the toast ignores taps in its first 2 s
        View toastView = toastView();
        assertEquals("您有2条未读消息，点击查看", ((TextView) toastView.findViewById(id("tv_message_content"))).getText().toString());
        // A lone ACTION_UP is enough for the toast to handle the tap: it hides and opens the
        // message centre.
        toastView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertFalse(toast.isMessageToastShowing);
        RyWebViewDialog messages = latest(RyWebViewDialog.class);
        assertTrue(messages.isShowing());
        assertEquals("消息中心", text(messages, "tv_web_title"));
        // Calls the page's bridge directly to mark message 1 read, then idles the main looper so
        // work posted there runs before the count is checked.
        messages.new WebBridge().messageRead("1");
        ShadowLooper.idleMainLooper();
        assertEquals(1, BaseZHwanCore.unreadCount);

        // with another activity on top, the toast is built over that one
        Activity next = Robolectric.buildActivity(Activity.class).setup().get();
        // Setting the unread count to 1 raises the toast again, and its view must now be built on
        // next rather than host.
        FloatViewManager.getFloatManager(host).setUnreadCount(1);
        assertTrue(toast.isMessageToastShowing);
        assertSame(next, toastView().getContext());
        // Releases the toast so it is not left showing after the test.
        toast.releaseFloatToast();
    }

    // --- helpers ---

    private void initSdk() throws InterruptedException {
        // runInit returns the init callback's code, and 0 is success.
        assertEquals(0, runInit(host));
    }

    private String registerGenerated() throws InterruptedException {
        return registerGenerated(new AtomicInteger());
    }

    /** First-run registration with the generated account; returns it. */
    private String registerGenerated(AtomicInteger logouts) throws InterruptedException {
        Cb login = new Cb();
        ChannelInterface.login(host, login, logouts::incrementAndGet);
        RyRegisterViewDialog dialog = latest(RyRegisterViewDialog.class);
        String account = ((EditText) dialog.findViewById(id("et_account"))).getText().toString();
        // The form is submitted as filled, so registration uses the generated account and
        // password.
        dialog.findViewById(id("tv_submit")).performClick();
        waitUntil("registration", () -> login.code != null);
        assertEquals(0, (int) login.code);
        return account;
    }

    /** Submits the registration form and returns the hint it shows (the form takes one tap per 2 s). */
    private String hint(View submit, EditText account, String accountText, EditText pwd, String pwdText) throws InterruptedException {
        // Both fields are set on every call, so each hint depends only on the values given here.
        Thread.sleep(2100);
        account.setText(accountText);
        pwd.setText(pwdText);
        submit.performClick();
        return message();
    }

    /**
     * Builds the role upload for the stats tests; action chooses the stats types (1 gives entry
     * and game_view, 2 role, 3 level) and level is sent as roleLevel.
     */
    private static UserUploadParam role(int action, int level) {
        UserUploadParam param = new UserUploadParam();
        param.setActionType(action);
        param.setServerId("s1");
        param.setServerName("一区");
        param.setRoleId("r1");
        param.setRoleName("勇者");
        param.setRoleLevel(level);
        param.setVipLevel(2);
        param.setRoleCreateTime(1700000000L);
        param.setRoleUpdateTime(1700000100L);
        return param;
    }


    private static View toastView() throws Exception {
        // mMessageToastView is read by reflection from the current singleton.
        Field field = MessageToastManager.class.getDeclaredField("mMessageToastView");
        field.setAccessible(true);
        return (View) field.get(MessageToastManager.getInstance());
    }

    @SuppressWarnings("unchecked")
    private static Map<String, BackendStandIn.Route> routes() throws Exception {
        // ROUTES is a static field, so get(null) reads it; the map returned is the one
        // BackendStandIn routes with, so putting routes through it changes routing.
        Field field = BackendStandIn.class.getDeclaredField("ROUTES");
        field.setAccessible(true);
        return (Map<String, BackendStandIn.Route>) field.get(null);
    }

    /**
     * Searches only the direct children of the activity's content frame, where addContentView puts
     * views, and returns the first of the type or null.
     */
    private <T extends View> T child(Class<T> type) {
        ViewGroup content = (ViewGroup) host.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (type.isInstance(content.getChildAt(i))) {
                return type.cast(content.getChildAt(i));
            }
        }
        return null;
    }
}
