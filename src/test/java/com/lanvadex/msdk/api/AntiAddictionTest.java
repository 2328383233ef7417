/*
 * Drives GameTimeStatisticUtil through a host activity under Robolectric and checks its effects in
 * three places: the per-user SharedPreferences file, the dialogs Robolectric records as shown, and
 * the host's callback list. Login answers built by limits() go to recordGameLimitInfo. The
 * 5-minute timer is driven either by advancing the main looper's clock or by calling
 * updateOnlineTime directly, after the counted minutes are written into prefs. In limitRules the
 * steps for one uid build on the state the step before left, so their order matters.
 */
package com.lanvadex.msdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.bravaRa.view.com.RyAntiAddictionSystemDialog;
import com.bravaRa.view.com.RyGameTimeLimitDialog;
import com.lanvadex.core.RequestManager;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import prj.chameleon.example.ExampleHostActivity;
import prj.chameleon.example.HostDriver;
import testsupport.Screens;

/** The anti-addiction rules of GameTimeStatisticUtil, at login and on the 5-minute timer. */
@RunWith(RobolectricTestRunner.class)
public class AntiAddictionTest {
    /**
     * One day in milliseconds, used below to backdate the tourist's first-login date by 20 days.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    /**
     * Formats in the JVM's default time zone, so "today" here is the local calendar day that the
     * stored dates are compared with.
     */
    private static String date(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(millis));
    }

    /**
     * Opens the prefs file the code under test writes for that uid; for a uid never used, every
     * getter returns the default passed to it.
     */
    private static SharedPreferences prefs(Context context, String uid) {
        return context.getSharedPreferences("game_time_data_" + uid, Context.MODE_PRIVATE);
    }

    /** A realnamelimit3 answer with limits on: a minor (isRealname 1) or a tourist (0). */
    private static JSONObject limits(int isRealname, int forceCheck) throws Exception {
        // is_ext 0 with status 1 keeps the limits on; the unrestricted case below sets is_ext to
        // 1. msg1 and msg2 are the minor and tourist limit texts that the tests read back from the
        // dialog and from prefs.
        return new JSONObject().put("msg", new JSONObject().put("msg1", "未成年人今日游戏时间已用完").put("msg2", "游客游戏时间受限").put("msg3", ""))
                .put("is_ext", 0).put("status", 1).put("is_realname", isRealname).put("today_login_time", 60)
                .put("is_force_check", forceCheck).put("is_show_msg", 1)
                .put("tourist_login_day", 15).put("tourist_login_time", 60).put("tourist_is_pay", 0);
    }

    /** The newest dialog of that class still showing, or null. */
    private static Dialog shown(Class<? extends Dialog> type) {
        // Idles first so that dialogs posted to the main looper are shown before the list is read.
        HostDriver.idle();
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Walks backwards so the most recently shown match wins; dismissed dialogs stay in
        // Robolectric's list, which is why isShowing is checked too.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (type.isInstance(dialogs.get(i)) && dialogs.get(i).isShowing()) {
                return dialogs.get(i);
            }
        }
        return null;
    }

    /** Confirms a limit dialog (which also stops its auto-close timer). */
    private static void confirm(Dialog dialog) {
        // Clicking the button is what runs the dialog's confirm action, such as the logout checked
        // later; idling lets the work it posts run.
        Screens.click(dialog, "btn_limit_confirm");
        HostDriver.idle();
    }

    private static String limitText(Dialog dialog) {
        return Screens.text(dialog, "tv_limit_content");
    }

    @Test
    public void touristLoginGetsRealNameDialogThenTimerTips() throws Exception {
        // registerAndLogin yields a fresh tourist, so the login check shows the real-name dialog
        // and stores today as the first-login date.
        ExampleHostActivity host = HostDriver.start();
        String uid = HostDriver.registerAndLogin(host).getString("uid");
        assertNotNull(shown(RyAntiAddictionSystemDialog.class));
        assertEquals(date(System.currentTimeMillis()), prefs(host, uid).getString("tourist_first_login_date", ""));

        // With 55 minutes seeded, one 5-minute tick leaves the stored count at 60 (55 plus the
        // tick), and the tip names 5 minutes left.
        prefs(host, uid).edit().putInt("tourist_game_time", 55).commit();
        // Advancing the looper clock by five minutes fires the timer set up at login exactly once,
        // without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        Dialog tip = shown(RyGameTimeLimitDialog.class);
        assertTrue(limitText(tip), limitText(tip).contains("还有 5 分钟"));
        assertEquals(60, prefs(host, uid).getInt("tourist_game_time", 0));
    }

    @Test
    public void limitRules() throws Exception {
        ExampleHostActivity host = HostDriver.start();
        HostDriver.registerAndLogin(host);
        shown(RyAntiAddictionSystemDialog.class).dismiss();
        RequestManager requestManager = new RequestManager(host);
        String today = date(System.currentTimeMillis());

        // unrestricted: nothing counted, nothing shown
        JSONObject free = limits(1, 1).put("is_ext", 1);
        // Counts dialogs already shown, so the last check can prove that the unrestricted answer
        // added none.
        int dialogs = ShadowDialog.getShownDialogs().size();
        GameTimeStatisticUtil.recordGameLimitInfo(free, "adult", host, requestManager);
        GameTimeStatisticUtil.updateOnlineTime(host, "adult", requestManager);
        // The default true makes this fail if the flag was never written; is_ext 1 must store
        // false, and updateOnlineTime then counts and shows nothing.
        assertFalse(prefs(host, "adult").getBoolean("anti_addiction_system_enable", true));
        // An is_ext 1 answer still records the player as AGE_ADULT.
        assertEquals(GameTimeStatisticUtil.AGE_ADULT, prefs(host, "adult").getInt("age_certification", -1));
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

        // a returning minor over today's limit: the limit dialog, whose confirm logs out
        prefs(host, "minor").edit().putString("login_date", today).putInt("game_time", 65).putInt("age_certification", 1).commit();
        GameTimeStatisticUtil.recordGameLimitInfo(limits(1, 1), "minor", host, requestManager);
        Dialog minor = shown(RyGameTimeLimitDialog.class);
        assertTrue(limitText(minor), limitText(minor).contains("游戏时长已超过限制"));
        // The msg1 text from the answer is also kept in prefs as the alert message.
        assertEquals("未成年人今日游戏时间已用完", prefs(host, "minor").getString("game_time_limit_alert_message", ""));
        confirm(minor);
        assertTrue(host.callbacks.contains("account logout"));

        // a tourist's first login: the real-name dialog, forced or not
        GameTimeStatisticUtil.recordGameLimitInfo(limits(0, 1), "tourist", host, requestManager);
        shown(RyAntiAddictionSystemDialog.class).dismiss();
        assertEquals(today, prefs(host, "tourist").getString("tourist_first_login_date", ""));
        GameTimeStatisticUtil.recordGameLimitInfo(limits(0, 2), "forced", host, requestManager);
        shown(RyAntiAddictionSystemDialog.class).dismiss();

        // within the tourist window: 10-minute tip at 50, limit at 60
        prefs(host, "tourist").edit().putInt("tourist_game_time", 50).commit();
        GameTimeStatisticUtil.updateOnlineTime(host, "tourist", requestManager);
        Dialog tip = shown(RyGameTimeLimitDialog.class);
        assertTrue(limitText(tip), limitText(tip).contains("还有 10 分钟"));
        tip.dismiss();
        prefs(host, "tourist").edit().putInt("tourist_game_time", 60).commit();
        GameTimeStatisticUtil.updateOnlineTime(host, "tourist", requestManager);
        Dialog limit = shown(RyGameTimeLimitDialog.class);
        assertTrue(limitText(limit), limitText(limit).contains("游客游戏时间受限"));
        confirm(limit);
        // The count reads 65 after the limit at 60, so the tick is still added when the limit is
        // shown.
        assertEquals(65, prefs(host, "tourist").getInt("tourist_game_time", 0));

        // past the tourist window: the timer shows the limit, the next login restarts the window
        prefs(host, "tourist").edit().putString("tourist_first_login_date", date(System.currentTimeMillis() - 20 * DAY)).commit();
        GameTimeStatisticUtil.updateOnlineTime(host, "tourist", requestManager);
        confirm(shown(RyGameTimeLimitDialog.class));
        assertEquals(65, prefs(host, "tourist").getInt("tourist_game_time", 0));
        // A login after the window restarts it: the first-login date becomes today, and the count
        // is reset to 0. The default -1 proves the 0 was written.
        GameTimeStatisticUtil.recordGameLimitInfo(limits(0, 1), "tourist", host, requestManager);
        assertNotNull(shown(RyAntiAddictionSystemDialog.class));
        assertEquals(today, prefs(host, "tourist").getString("tourist_first_login_date", ""));
        assertEquals(0, prefs(host, "tourist").getInt("tourist_game_time", -1));
    }
}
