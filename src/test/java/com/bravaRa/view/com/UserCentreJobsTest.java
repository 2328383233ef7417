package com.bravaRa.view.com;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bravaRa.view.RyAccountLoginViewDialog;
import com.bravaRa.view.RyRegisterViewDialog;
import com.bravaRa.view.RyShareDialog;
import com.bravaRa.view.RyWebViewDialog;
import com.lanvadex.core.RequestManager;
import com.lanvadex.core.floatview.view.FloatViewManager;
import com.lanvadex.means.OutilString;
import com.lanvadex.msdk.api.LoginInfomayi;
import com.lanvadex.msdk.api.RedPacketItem;
import com.lanvadex.msdk.api.RedPacketItemAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import backend.BackendStandIn;
import backend.SdkRoutes;
import prj.chameleon.channelapi.ChannelInterface;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Screens.*;

/** The float ball's user centre and the red-packet benefits, on the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UserCentreJobsTest {
    private Activity host;
    /**
     * This counts logout callbacks given to ChannelInterface.login. userCentre expects exactly one
     * after the account is changed.
     */
    private final AtomicInteger logouts = new AtomicInteger();

    @Before
    public void setUp() throws Exception {
        host = startSdk();
        Cb login = new Cb();
        ChannelInterface.login(host, login, logouts::incrementAndGet);
        // register takes the newest registration dialog right after login. After a change of
        // account, the test instead follows the login screen's register link first.
        register(login);
    }

    /** The float ball's user centre, from account info to change account; adult, then minor real name. */
    @Test
    public void userCentre() throws Exception {
        String account = LoginInfomayi.zhognshangAccount;
        // Queues a complaint reply for the current uid so that the complaint unread red dot is
        // shown once the centre loads.
        SdkRoutes.replyComplaint(LoginInfomayi.zhognshangUid);
        View redDot = FloatViewManager.getFloatManager(host).getFloatView().findViewById(id("iv_float_red_dot"));
        waitUntil("uncertified red dot", () -> redDot.getVisibility() == View.VISIBLE);
        RyUserCenterDialog centre = openUserCentre();
        assertEquals("账号:" + account, text(centre, "tv_user_uid"));
        waitUntil("marquee", () -> text(centre, "tv_marquee_announcement").startsWith("新服“烈焰”"));
        waitUntil("complaint red dot", () -> vis(centre, "iv_complain_unread_red_dot") == View.VISIBLE);

        // real name from the account page's link: adult
        click(centre, "tv_real_name");
        // The birth date is 30 years and one day ago, so the age is 30 on any day of the year,
        // never 29. An adult is stored as age_certification 2.
        assertEquals("实名认证成功  你已认证为成年玩家", submitRealName(centre, "张大明", idCard(LocalDate.now().minusYears(30).minusDays(1))));
        assertEquals(2, prefs().getInt("age_certification", -1));
        // user_age comes from a separate reply, so it is polled rather than read right after the
        // submit message.
        waitUntil("age answer", () -> prefs().getInt("user_age", -1) == 30);
        assertEquals(View.GONE, redDot.getVisibility());

        // The phone is bound first because the password tab needs a bound number and its SMS code.
        String phone = bindPhone(centre);
        click(centre, "tab_password_management");
        setText(centre, "et_tel_tab_pwd", phone);
        assertEquals("验证码发送成功", message(centre, "btn_get_sms_code_tab_pwd"));
        setText(centre, "et_sms_code_tab_pwd", SdkRoutes.smsCode(phone));
        setText(centre, "et_new_pwd_tab_pwd", "newpass88");
        assertEquals("密码修改成功", message(centre, "btn_new_pwd_confirm"));

        // Web pages opened from the centre are expected to carry the current uid and token as this
        // query prefix.
        String uid = "?uid=" + LoginInfomayi.zhognshangUid + "&token=" + LoginInfomayi.zhognshangToken;
        click(centre, "tab_official_group");
        assertTrue(url(centre, "view_official_group").startsWith(OutilString.WEBVIEW_GAME_GROUP_URL + uid));
        click(centre, "tab_official_account");
        assertTrue(url(centre, "view_official_account").startsWith(OutilString.WEBVIEW_WECHAT_ACCOUNT_URL + uid));
        // Each row holds the view to click, the expected page title, and a fragment the loaded URL
        // must contain.
        String[][] pages = {{"ll_user_game_msg", "消息中心", "ac=UserMessages"}, {"ll_user_client_service", "客服中心", "ac=CustomSevice"},
                {"ll_user_gift", "礼包", "ac=Weal"}, {"ll_user_complain", "投诉", OutilString.COMPLAIN_WEB_VIEW_URL + uid}};
        for (String[] page : pages) {
            click(centre, page[0]);
            RyWebViewDialog web = latest(RyWebViewDialog.class);
            assertEquals(page[1], text(web, "tv_web_title"));
            assertTrue(url(web, "wv_web_content").contains(page[2]));
            // Dismissed before the next row so that only one web dialog is open at a time.
            web.dismiss();
        }
        // Visiting the complaint page clears the unread dot to INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, vis(centre, "iv_complain_unread_red_dot"));

        click(centre, "ll_user_share");
        click(latest(RyShareDialog.class), "tv_share");
        // Sharing is expected to start a system chooser, and getNextStartedActivity reads that
        // intent from the shadow.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(host).getNextStartedActivity().getAction());

        // change account, then a new account through the login screen's registration link: minor
        click(centre, "iv_user_change_account");
        // Changing the account fires the logout callback once and closes the centre.
        assertEquals(1, logouts.get());
        assertFalse(centre.isShowing());
        Cb login = new Cb();
        ChannelInterface.login(host, login, logouts::incrementAndGet);
        click(latest(RyAccountLoginViewDialog.class), "tv_login_register");
        setText(latest(RyRegisterViewDialog.class), "et_account", "u" + System.nanoTime() % 100000000);
        setText(latest(RyRegisterViewDialog.class), "et_pwd", "pass1234");
        register(login);
        // The red dot is looked up again because the float view is checked afresh for the newly
        // registered account.
        View redDot2 = FloatViewManager.getFloatManager(host).getFloatView().findViewById(id("iv_float_red_dot"));
        waitUntil("uncertified red dot", () -> redDot2.getVisibility() == View.VISIBLE);
        RyUserCenterDialog second = openUserCentre();
        click(second, "tab_real_name_verify");
        assertEquals(View.VISIBLE, vis(second, "iv_real_name_tab_red_dot"));
        // Born 12 years and a day ago, this user is a minor: age_certification 1 with a 90-minute
        // game_limit_time.
        assertEquals("实名认证成功  你已认证为未成年玩家", submitRealName(second, "李小红", idCard(LocalDate.now().minusYears(12).minusDays(1))));
        assertEquals(1, prefs().getInt("age_certification", -1));
        assertEquals(90, prefs().getInt("game_limit_time", -1));
        // the timer counts as a minor's from today
        assertEquals(LocalDate.now().toString(), prefs().getString("login_date", ""));
        waitUntil("age answer", () -> prefs().getInt("user_age", -1) == 12);
        assertEquals(View.GONE, vis(second, "iv_real_name_tab_red_dot"));
        assertEquals(View.GONE, redDot2.getVisibility());
    }

    /** Benefits tab → join → half-screen page and its bridge; cash-out; follow dialog copies the account. */
    @Test
    public void redPacketBenefits() throws Exception {
        RyUserCenterDialog centre = openUserCentre();
        assertEquals(View.VISIBLE, vis(centre, "view_red_packet_benefits"));
        // benefitActivityId is a private field read by reflection. It becomes 1 once the benefit
        // info reply has been applied.
        waitUntil("benefit info", () -> (int) ReflectionHelpers.getField(centre, "benefitActivityId") == 1);
        click(centre, "red_packet_landing_image");
        waitUntil("half-screen page", () -> latest(RyHalfScreenWebDialog.class) != null);
        RyHalfScreenWebDialog page = latest(RyHalfScreenWebDialog.class);
        WebView web = (WebView) page.findViewById(id("half_screen_web_view"));
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(OutilString.RED_PACKET_BENEFIT_WEB + "?uid=" + LoginInfomayi.zhognshangUid));
        // The bridge is the object registered under "android", and it is called directly as the
        // page's script would call it.
        RyHalfScreenWebDialog.WebScriptInterface bridge = (RyHalfScreenWebDialog.WebScriptInterface) shadowOf(web).getJavascriptInterface("android");
        bridge.realNameCertify();
        // The main looper is idled so that work the bridge posted runs before the dialog is
        // checked.
        ShadowLooper.idleMainLooper();
        assertTrue(latest(RyUserInfoRealNameDialog.class).isShowing());
        bridge.bindPhone();
        ShadowLooper.idleMainLooper();
        assertEquals("您将要绑定的账号是：" + LoginInfomayi.zhognshangAccount, text(latest(RyBandingPhoneDialog.class), "tv_account"));
        bridge.fromWebClose(0, "");
        assertFalse(page.isShowing());

        // joined: the server's tip, and the landing image opens the page without joining again
        int joins = BackendStandIn.requestsTo("/sdk/benefit/join").size();
        RyUserCenterDialog again = openUserCentre();
        assertEquals("您有5.0元红包可提现", message());
        click(again, "red_packet_landing_image");
        assertTrue(latest(RyHalfScreenWebDialog.class) != page && latest(RyHalfScreenWebDialog.class).isShowing());
        assertEquals(joins, BackendStandIn.requestsTo("/sdk/benefit/join").size());

        // Built with a balance of 5.0, shown in tv_balance as "￥ 5.0 元".
        RyBenefitsCashOutDialog cashOut = new RyBenefitsCashOutDialog(host, new RequestManager(host), 5.0, 1);
        cashOut.show();
        assertEquals("￥ 5.0 元", text(cashOut, "tv_balance"));
        RadioGroup types = (RadioGroup) cashOut.findViewById(id("rg_cash_out_type"));
        RadioGroup money = (RadioGroup) cashOut.findViewById(id("rg_cash_out_money"));
        // The options load asynchronously; three amount buttons mean the reply has been applied.
        waitUntil("cash-out options", () -> money.getChildCount() == 3);
        // Submitting with nothing selected must give the selection toast and no request.
        click(cashOut, "btn_cash_out_submit");
        assertEquals("请选择提现方式和提现金额", ShadowToast.getTextOfLatestToast());
        // This picks the second cash-out type and the first amount.
        types.getChildAt(1).performClick();
        money.getChildAt(0).performClick();
        click(cashOut, "btn_cash_out_submit");
        waitUntil("follow dialog", () -> latest(RyFollowOfficialAccountDialog.class) != null);
        RyFollowOfficialAccountDialog follow = latest(RyFollowOfficialAccountDialog.class);
        assertEquals("提现申请已提交，请关注公众号领取红包", text(follow, "tv_follow_account_content"));
        click(follow, "btn_copy_account");
        ClipboardManager clipboard = (ClipboardManager) host.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("游戏福利社", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // a recycled row of a claimed item, reused for a claimable one, shows the claim label again
        RedPacketItemAdapter items = new RedPacketItemAdapter(host, host.getResources().getIdentifier("ry_red_packet_benefit_item", "layout", host.getPackageName()),
                Arrays.asList(new RedPacketItem(1, 1, "1元", "登录", 2, true, true), new RedPacketItem(1, 2, "2元", "升级", 1, true, true)));
        ListView list = new ListView(host);
        View row = items.getView(0, null, list);
        TextView label = (TextView) row.findViewById(id("btn_get_reward"));
        assertEquals("已领取", label.getText().toString());
        // Passing the first row as convertView makes the adapter reuse it, so the label must be
        // reset for the claimable item.
        items.getView(1, row, list);
        assertEquals("领取", label.getText().toString());
    }

    /** Input errors of the user centre: empty phone, 10-digit phone, empty ID, short password. */
    @Test
    public void userCentreInputErrors() throws Exception {
        RyUserCenterDialog centre = openUserCentre();
        click(centre, "tab_phone_binding");
        assertEquals("请输入手机号", message(centre, "btn_get_sms_code_tab_phone"));
        setText(centre, "et_tel_tab_phone", "1391234567");
        // Ten digits, one short of a mobile number, must be rejected before any code is sent.
        assertEquals("输入手机号码有误", message(centre, "btn_get_sms_code_tab_phone"));
        click(centre, "tab_real_name_verify");
        assertEquals("请输入证件号码", submitRealName(centre, "张三", ""));
        String phone = bindPhone(centre);
        click(centre, "tab_password_management");
        setText(centre, "et_tel_tab_pwd", phone);
        setText(centre, "et_sms_code_tab_pwd", "123456");
        // "12345" has five characters, below the six-to-sixteen range named in the expected
        // message.
        setText(centre, "et_new_pwd_tab_pwd", "12345");
        assertEquals("密码长度为 6 到 16 位之间", message(centre, "btn_new_pwd_confirm"));
    }

    // --- helpers ---

    /** Submits the registration screen's generated account. */
    private void register(Cb login) throws InterruptedException {
        click(latest(RyRegisterViewDialog.class), "tv_submit");
        // login.code stays null until the login callback fires. 0 is then expected as success.
        waitUntil("registration", () -> login.code != null);
        assertEquals(0, (int) login.code);
    }

    /** A tap on the float ball; waits for the account's info. */
    private RyUserCenterDialog openUserCentre() throws InterruptedException {
        FloatViewManager.getFloatManager(host).getFloatView().findViewById(id("tv_float_ball")).performClick();
        RyUserCenterDialog centre = latest(RyUserCenterDialog.class);
        assertTrue(centre.isShowing());
        // The is_phone_bound key appearing in the uid's preferences shows that the user-info reply
        // has been stored.
        waitUntil("user info", () -> prefs().contains("is_phone_bound"));
        return centre;
    }

    /** Binds a fresh phone on the phone tab with the code the stand-in sent; returns the phone. */
    private String bindPhone(RyUserCenterDialog centre) throws InterruptedException {
        // "139" plus eight zero-padded digits gives an 11-digit number; for example, a remainder
        // of 42 gives 13900000042.
        String phone = String.format("139%08d", System.nanoTime() % 100000000);
        click(centre, "tab_phone_binding");
        setText(centre, "et_tel_tab_phone", phone);
        assertEquals("验证码发送成功", message(centre, "btn_get_sms_code_tab_phone"));
        setText(centre, "et_sms_code_tab_phone", SdkRoutes.smsCode(phone));
        assertEquals("绑定成功", message(centre, "btn_bind_phone_submit"));
        assertEquals(View.VISIBLE, vis(centre, "ll_phone_bound_info"));
        return phone;
    }

    private String submitRealName(RyUserCenterDialog centre, String name, String idCard) throws InterruptedException {
        setText(centre, "et_user_name", name);
        setText(centre, "et_user_id_card", idCard);
        return message(centre, "btn_real_name_submit");
    }

    private SharedPreferences prefs() {
        // Preferences are kept per uid, and mode 0 is MODE_PRIVATE, so a change of account
        // switches to another file.
        return host.getSharedPreferences("game_time_data_" + LoginInfomayi.zhognshangUid, 0);
    }

    private int vis(Dialog dialog, String name) {
        return dialog.findViewById(id(name)).getVisibility();
    }

    private String url(Dialog dialog, String name) {
        // Reads the URL from the WebView's shadow, because Robolectric records loaded URLs instead
        // of fetching them.
        return shadowOf((WebView) dialog.findViewById(id(name))).getLastLoadedUrl();
    }
}
