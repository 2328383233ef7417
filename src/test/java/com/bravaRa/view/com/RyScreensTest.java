package com.bravaRa.view.com;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.webkit.WebView;

import com.bravaRa.view.com.dialog.RySdkNetworkErrorDialog;
import com.lanvadex.core.RequestManager;
import com.lanvadex.core.floatview.messagetoast.MessageToastView;
import com.lanvadex.means.OutilTool;
import com.lanvadex.msdk.BaseZHwanCore;
import com.lanvadex.msdk.api.RedPacketItem;
import com.lanvadex.msdk.api.RedPacketItemAdapter;
import com.lanvadex.msdk.api.listener.ZSResultListener;
import com.lanvadex.msdk.api.sdk.ZsPlatform;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import backend.BackendStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The first commit's screens open through their own code, find their resources and show their texts. */
@RunWith(RobolectricTestRunner.class)
public class RyScreensTest {
    private Activity host;
    private String base;

    @Before
    public void setUp() throws Exception {
        base = BackendStandIn.start();
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** J20: introduction, feedback (hints, then sent), splash and network-error screens. */
    @Test
    public void j20OtherScreensOpenWithTheirTexts() throws Exception {
        RyIntroductionContentDialog intro = new RyIntroductionContentDialog(host, "实名认证说明", "实名后不受时长限制");
        intro.show();
        assertEquals("实名认证说明", text(intro, "tv_title"));
        assertEquals("实名后不受时长限制", text(intro, "tv_introduction_content"));
        intro.findViewById(id("iv_close")).performClick();
        assertFalse(intro.isShowing());

        RyFeedBackDialog feedback = new RyFeedBackDialog(host);
        feedback.show();
        feedback.findViewById(id("tv_submit")).performClick();
        assertEquals("请输入内容", hint());
        latest(RyShowActionDialog.class).dismiss();
        ((TextView) feedback.findViewById(id("et_feedback"))).setText("登录后黑屏");
        feedback.findViewById(id("tv_submit")).performClick();
        assertEquals("请输入联系方式", hint());
        latest(RyShowActionDialog.class).dismiss();
        ((TextView) feedback.findViewById(id("et_contact"))).setText("13800000000");
        feedback.findViewById(id("tv_submit")).performClick();
        waitUntil("feedback answer", () -> latest(RyShowActionDialog.class).isShowing());
        assertEquals("提交成功，感谢您的反馈", hint());
        List<Map<String, String>> sent = BackendStandIn.requestsTo("/sdk/feedback");
        assertEquals("13800000000", sent.get(sent.size() - 1).get("contact"));

        Ry_WelcomePage splash = new Ry_WelcomePage(host);
        assertNotNull(splash.getBackground());
        assertTrue(splash.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));

        final int[] retries = {0};
        RySdkNetworkErrorDialog error = new RySdkNetworkErrorDialog(host, v -> retries[0]++);
        error.show();
        assertEquals("网络异常，请检查网络连接", text(error, "hxmayi_id_dialog_title"));
        assertEquals("重试", text(error, "button1"));
        error.findViewById(id("button1")).performClick();
        assertEquals(1, retries[0]);
    }

    /** Anti-addiction: the time-limit notice leads to the anti-addiction gate and on to real-name. */
    @Test
    public void antiAddictionScreensLeadToRealName() {
        host.getSharedPreferences("game_time_data_u20", Context.MODE_PRIVATE).edit().putInt("age_certification", 0).commit();
        RyGameTimeLimitDialog limit = new RyGameTimeLimitDialog(host, new RequestManager(host), 15, "u20");
        limit.show();
        assertTrue(text(limit, "tv_limit_content").contains("今日剩余游戏时间还有 15 分钟"));
        assertEquals("前往认证", text(limit, "btn_limit_confirm"));
        limit.findViewById(id("btn_limit_confirm")).performClick();

        RyAntiAddictionSystemDialog gate = latest(RyAntiAddictionSystemDialog.class);
        assertTrue(gate.isShowing());
        assertEquals("了解实名认证系统", text(gate, "tv_real_name_system_introduction"));
        gate.findViewById(id("btn_real_name_authentication")).performClick();
        assertTrue(latest(RyUserInfoRealNameDialog.class).isShowing());
    }

    /** Welcome banner, phone binding reminder with its hints, the service centre's contacts, the user centre. */
    @Test
    public void accountScreensShowAccountHintsAndContacts() throws Exception {
        OutilTool.setLoginInfo(host, "1", "u21", "t21", "tester21");
        RyLoginWelcomeDialog welcome = new RyLoginWelcomeDialog(host, "tester21", "u21");
        welcome.show();
        assertEquals("欢迎tester21进入游戏，祝您游戏愉快！", text(welcome, "tv_login_welcome"));

        RyBandingPhoneDialog binding = new RyBandingPhoneDialog(host);
        binding.setOpenType(1);
        binding.show();
        assertEquals("账号tester21安全级别低，请绑定手机", text(binding, "tv_mark"));
        assertEquals(View.VISIBLE, binding.findViewById(id("rl_remind")).getVisibility());
        binding.findViewById(id("tv_submit")).performClick();
        assertEquals("请输入手机号", hint());
        latest(RyShowActionDialog.class).dismiss();
        ((TextView) binding.findViewById(id("et_phone"))).setText("1380000000");
        binding.findViewById(id("tv_checked_code")).performClick();
        assertEquals("输入手机号码有误", hint());
        latest(RyShowActionDialog.class).dismiss();
        binding.findViewById(id("iv_back")).performClick();
        assertFalse(binding.isShowing());

        RyClientServiceDialog service = new RyClientServiceDialog(host, new RequestManager(host));
        service.show();
        final View list = service.findViewById(id("ll_client_service"));
        waitUntil("contact list", () -> list.findViewById(id("tv_client_service")) != null);
        assertEquals("客服QQ", text(list, "tv_client_service_title"));
        assertEquals("800012345", text(list, "tv_client_service"));
        assertEquals(View.VISIBLE, service.findViewById(id("iv_client_service_banding_phone")).getVisibility());

        RyUserCenterDialog centre = new RyUserCenterDialog(host, new RequestManager(host), null, ZsPlatform.init, null);
        centre.show();
        waitUntil("marquee", () -> text(centre, "tv_marquee_announcement").startsWith("新服"));
        assertEquals(View.VISIBLE, centre.findViewById(id("view_account_management")).getVisibility());
        centre.findViewById(id("tab_phone_binding")).performClick();
        assertEquals(View.VISIBLE, centre.findViewById(id("view_phone_binding")).getVisibility());
        assertTrue(text(centre, "tv_phone_binding_tab_online_service").contains("每个手机号只能绑定一个账号"));
    }

    /** Benefits: cash-out options, follow-account copy, red-packet rows, half-screen page, toast, log panel. */
    @Test
    public void benefitScreensAndPanelsShowTheirContent() throws Exception {
        RyBenefitsCashOutDialog cashOut = new RyBenefitsCashOutDialog(host, new RequestManager(host), 12.5, 1);
        cashOut.show();
        assertEquals("￥ 12.5 元", text(cashOut, "tv_balance"));
        final RadioGroup money = (RadioGroup) cashOut.findViewById(id("rg_cash_out_money"));
        waitUntil("cash-out options", () -> money.getChildCount() == 3);
        assertEquals("5元", ((TextView) money.getChildAt(1)).getText().toString());
        assertEquals(2, ((RadioGroup) cashOut.findViewById(id("rg_cash_out_type"))).getChildCount());

        RyFollowOfficialAccountDialog follow = new RyFollowOfficialAccountDialog(host, "关注公众号领取红包", "游戏福利社");
        follow.show();
        assertEquals("关注公众号领取红包", text(follow, "tv_follow_account_content"));
        follow.findViewById(id("btn_copy_account")).performClick();
        ClipboardManager clipboard = (ClipboardManager) host.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("游戏福利社", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        List<RedPacketItem> items = Arrays.asList(new RedPacketItem(1, 1, "1元", "角色达到10级", 2, true, true));
        RedPacketItemAdapter adapter = new RedPacketItemAdapter(host, OutilTool.getIdByName("ry_red_packet_benefit_item", "layout", host), items);
        View row = adapter.getView(0, null, new ListView(host));
        assertEquals("角色达到10级", text(row, "tv_benefit_task_detail"));
        assertEquals("已领取", text(row, "btn_get_reward"));

        String page = base + "/page/benefit";
        RyHalfScreenWebDialog half = new RyHalfScreenWebDialog(host, page, new RequestManager(host));
        half.show();
        assertEquals(page, shadowOf((WebView) half.findViewById(id("half_screen_web_view"))).getLastLoadedUrl());

        MessageToastView toast = new MessageToastView(host);
        toast.setMessageTitle("新消息");
        toast.setMessageContent("您有1条未读消息");
        assertEquals("您有1条未读消息", text(toast, "tv_message_content"));

        BaseZHwanCore.strings.add("http://api.stats.example/sdk/stats?a=1&type=login&b=2");
        final boolean[] closed = {false};
        Ry_TestView panel = new Ry_TestView(host, new ZSResultListener() {
            @Override
            public void onSuccess(android.os.Bundle bundle) {
                closed[0] = true;
            }

            @Override
            public void onFailture(String msg) {
            }
        });
        ListView lv = (ListView) panel.findViewById(id("lv"));
        int last = BaseZHwanCore.strings.size() - 1;
        assertTrue(((TextView) lv.getAdapter().getView(last, null, lv)).getText().toString().startsWith("统计【login】"));
        View close = panel.findViewById(id("iv_close"));
        for (int i = 0; i < 2; i++) {
            close.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
            close.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        }
        assertTrue(closed[0]);
    }

    // --- helpers ---

    private int id(String name) {
        return OutilTool.getIdByName(name, "id", host);
    }

    private String text(Dialog dialog, String name) {
        return ((TextView) dialog.findViewById(id(name))).getText().toString();
    }

    private String text(View root, String name) {
        return ((TextView) root.findViewById(id(name))).getText().toString();
    }

    private String hint() {
        RyShowActionDialog hint = latest(RyShowActionDialog.class);
        assertTrue(hint.isShowing());
        return text(hint, "tv_action_text");
    }

    private static <T extends Dialog> T latest(Class<T> type) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (type.isInstance(shown.get(i))) {
                return type.cast(shown.get(i));
            }
        }
        fail("no " + type.getSimpleName() + " shown");
        return null;
    }

    private static void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        ShadowLooper.idleMainLooper();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }
}
