package com.bravaRa.view.com;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;

import com.bravaRa.view.com.dialog.RySdkNetworkErrorDialog;
import com.lanvadex.core.RequestManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import backend.BackendStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static testsupport.Screens.*;

/** The SDK's other screens open through their own code, find their resources and show their texts. */
@RunWith(RobolectricTestRunner.class)
public class RyScreensTest {
    private Activity host;

    @Before
    public void setUp() throws Exception {
        BackendStandIn.start();
        // setup() drives the Activity through its lifecycle, so the dialogs get a live window to
        // attach to.
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Introduction, feedback (hints, then sent), splash and network-error screens. */
    @Test
    public void otherScreensOpenWithTheirTexts() throws Exception {
        RyIntroductionContentDialog intro = new RyIntroductionContentDialog(host, "实名认证说明", "实名后不受时长限制");
        intro.show();
        assertEquals("实名认证说明", text(intro, "tv_title"));
        assertEquals("实名后不受时长限制", text(intro, "tv_introduction_content"));
        intro.findViewById(id("iv_close")).performClick();
        assertFalse(intro.isShowing());

        RyFeedBackDialog feedback = new RyFeedBackDialog(host);
        feedback.show();
        // Each submit re-runs the checks in the same order: content first, then contact. Only the
        // third click, with both fields filled, reaches the backend.
        feedback.findViewById(id("tv_submit")).performClick();
        assertEquals("请输入内容", message());
        setText(feedback, "et_feedback", "登录后黑屏");
        feedback.findViewById(id("tv_submit")).performClick();
        assertEquals("请输入联系方式", message());
        setText(feedback, "et_contact", "13800000000");
        feedback.findViewById(id("tv_submit")).performClick();
        assertEquals("提交成功，感谢您的反馈", message());
        List<Map<String, String>> sent = BackendStandIn.requestsTo("/sdk/feedback");
        // The last recorded request is used, so earlier requests to the same route do not affect
        // the check.
        assertEquals("13800000000", sent.get(sent.size() - 1).get("contact"));

        Ry_WelcomePage splash = new Ry_WelcomePage(host);
        assertNotNull(splash.getBackground());
        // A true return means the splash consumes the back key instead of letting the host handle
        // it.
        assertTrue(splash.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));

        // A one-element array is used because the lambda can only capture an effectively final
        // local, and the counter must still change.
        final int[] retries = {0};
        RySdkNetworkErrorDialog error = new RySdkNetworkErrorDialog(host, v -> retries[0]++);
        error.show();
        assertEquals("网络异常，请检查网络连接", text(error, "hxmayi_id_dialog_title"));
        assertEquals("重试", text(error, "button1"));
        error.findViewById(id("button1")).performClick();
        assertEquals(1, retries[0]);
    }

    /** Anti-addiction: the time-limit notice leads to the anti-addiction gate and on to real-name; closing a closable gate when out of time back to the notice. */
    @Test
    public void antiAddictionScreensLeadToRealName() {
        // The file name ends with the uid later passed to the dialog ("u20"). With
        // age_certification 0, the notice's confirm button is expected to carry the certify label.
        host.getSharedPreferences("game_time_data_u20", Context.MODE_PRIVATE).edit().putInt("age_certification", 0).commit();
        // The 15 passed here is the minute count that appears in the notice's content text.
        RyGameTimeLimitDialog limit = new RyGameTimeLimitDialog(host, new RequestManager(host), 15, "u20");
        limit.show();
        assertTrue(text(limit, "tv_limit_content").contains("今日剩余游戏时间还有 15 分钟"));
        assertEquals("前往认证", text(limit, "btn_limit_confirm"));
        limit.findViewById(id("btn_limit_confirm")).performClick();

        // The gate is not created by the test; it is the newest instance the confirm click opened.
        RyAntiAddictionSystemDialog gate = latest(RyAntiAddictionSystemDialog.class);
        assertTrue(gate.isShowing());
        assertEquals("了解实名认证系统", text(gate, "tv_real_name_system_introduction"));
        gate.findViewById(id("btn_real_name_authentication")).performClick();
        assertTrue(latest(RyUserInfoRealNameDialog.class).isShowing());

        // a closable gate of a minor out of time leads to the time-limit notice
        host.getSharedPreferences("game_time_data_u21", Context.MODE_PRIVATE).edit()
                .putInt("age_certification", 1).putInt("game_limit_time", 0).putInt("game_time", 0).commit();
        // This seeds a separate uid "u21" as a minor (age_certification 1) with both time values
        // at 0. The true flag makes this gate closable.
        RyAntiAddictionSystemDialog closable = new RyAntiAddictionSystemDialog(host, new RequestManager(host), null, true, "u21");
        closable.show();
        click(closable, "iv_close");
        assertFalse(closable.isShowing());
        RyGameTimeLimitDialog notice = latest(RyGameTimeLimitDialog.class);
        // The identity check proves a new notice was opened rather than the earlier one being
        // shown again.
        assertTrue(notice != limit && notice.isShowing());
        click(notice, "btn_limit_confirm"); // stops its 10 s auto-close timer
    }
}
