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
