/*
 * Runs real-name certification end to end against BackendStandIn. HostDriver starts a host and
 * logs a player in, and CertificationAction gets the force level first. Screens are followed by
 * taking started-activity intents from the shadow application and building those activities with
 * Robolectric. CertificationRoutes shapes the backend answers for each test, and the requests the
 * SDK sends are read back by path and user_id. tearDown puts the heartbeat status back to 1
 * because the setting outlives a test.
 */
package prj.chameleon.certification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import backend.BackendStandIn;
import backend.CertificationRoutes;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import prj.chameleon.base.CommonDialog;
import prj.chameleon.db.CycleGameTimeDao;
import prj.chameleon.example.ExampleHostActivity;
import prj.chameleon.example.HostDriver;
import testsupport.Screens;

/** Real-name certification with force certification on, through ChannelInterface. */
@RunWith(RobolectricTestRunner.class)
public class CertificationTest {

    @After
    public void tearDown() {
        CertificationRoutes.setHeartbeatStatus(1);
    }

    private static ExampleHostActivity hostWithForceCertification(int force) throws Exception {
        ExampleHostActivity host = HostDriver.start();
        // Set after start but before registerAndLogin, so the login flow already sees this level.
        CertificationAction.getInstance().setForceCertificationStatus(force);
        return host;
    }

    /**
     * Returns a new instance built from the first matching intent, with setup() running create,
     * start and resume. It fails after 10 s if no such intent appears.
     */
    private static <T extends Activity> T open(Class<T> type) throws InterruptedException {
        Intent[] found = new Intent[1];
        HostDriver.waitFor(() -> {
            // getNextStartedActivity removes each intent it returns, so intents for other
            // activities skipped here are gone for later open calls.
            for (Intent intent; found[0] == null && (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName())) {
                    found[0] = intent;
                }
            }
            return found[0] != null;
        }, 10000);
        assertNotNull("not started: " + type.getSimpleName(), found[0]);
        return Robolectric.buildActivity(type, found[0]).setup().get();
    }

    private static void click(Activity activity, String id) {
        activity.findViewById(Screens.id(id)).performClick();
    }

    private static void fill(Activity activity, String name, String idCard) {
        ((EditText) activity.findViewById(Screens.id("agent_jh_edit_name"))).setText(name);
        ((EditText) activity.findViewById(Screens.id("agent_jh_edit_id_card_number"))).setText(idCard);
    }

    private static String texts(Activity activity) {
        return Screens.texts(activity.getWindow().getDecorView());
    }

    /**
     * Scans from the end so the newest request for that player wins; returns null if there is
     * none.
     */
    private static Map<String, String> lastRequest(String path, String uid) {
        List<Map<String, String>> forms = BackendStandIn.requestsTo(path);
        for (int i = forms.size() - 1; i >= 0; i--) {
            if (uid.equals(forms.get(i).get("user_id"))) {
                return forms.get(i);
            }
        }
        return null;
    }

    @Test
    public void loginPayLimitCertificationAndEvents() throws Exception {
        ExampleHostActivity host = hostWithForceCertification(1);
        String uid = HostDriver.registerAndLogin(host).getString("uid");
        HostDriver.settle(1000);
        // Waits up to 15 s for the first online request, so the login requests below have been
        // sent by then.
        HostDriver.waitFor(() -> lastRequest("/agent/online", uid) != null, 15000);
        assertNotNull(lastRequest("/agent/user_detail", uid));
        Map<String, String> login = lastRequest("/agent/stream", uid);
        // The login stream request carries type 1 and status 2; logout later sends type 0 and
        // status 0.
        assertEquals("1", login.get("type"));
        assertEquals("2", login.get("status"));
        assertTrue(lastRequest("/agent/online", uid).get("extra_data").contains("net_type"));

        // not certified: pay stops at the pay limit tip, which leads to the certification screen
        HostDriver.click(host, "支付");
        NoCertificationLimitTipActivity tip = open(NoCertificationLimitTipActivity.class);
        assertTrue(texts(tip), texts(tip).contains("未实名认证的用户不能充值"));
        click(tip, "agent_jh_confirm");
        CertificationActivity form = open(CertificationActivity.class);
        // Confirming with empty fields only shows the incomplete-info toast and stays on the form.
        click(form, "agent_jh_confirm");
        assertEquals("请输入完整的认证信息", ShadowToast.getTextOfLatestToast());

        // The routes reject this number and accept the retry, which differs only in its last
        // digit. This leads to the failure screen and then to success.
        fill(form, "张三", "110101199003071230");
        click(form, "agent_jh_confirm");
        CertificationResultActivity failed = open(CertificationResultActivity.class);
        assertTrue(texts(failed), texts(failed).contains("实名认证失败") && texts(failed).contains("继续游戏"));
        click(failed, "agent_jh_re_verify");
        CertificationActivity retry = open(CertificationActivity.class);
        fill(retry, "张三", "110101199003071233");
        click(retry, "agent_jh_confirm");
        // The successful form finishes itself; the wait gives the backend answer time to arrive.
        HostDriver.waitFor(retry::isFinishing, 10000);
        assertEquals("实名认证成功", ShadowToast.getTextOfLatestToast());

        // certified: pay goes on to the pay page
        HostDriver.click(host, "支付");
        // The pay dialog is matched by simple class name; the wait allows for the detail request
        // made before paying.
        HostDriver.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().getClass().getSimpleName().equals("RyPayWebDialog"), 10000);
        assertEquals("RyPayWebDialog", ShadowDialog.getLatestDialog().getClass().getSimpleName());

        HostDriver.click(host, "注销");
        HostDriver.waitFor(() -> "0".equals(lastRequest("/agent/stream", uid).get("type")), 10000);
        assertEquals("0", lastRequest("/agent/stream", uid).get("status"));
        assertTrue(host.callbacks.contains("account logout"));
    }

    @Test
    public void incompleteDetailAnswerLetsPayGoOn() throws Exception {
        ExampleHostActivity host = hostWithForceCertification(1);
        String uid = HostDriver.registerAndLogin(host).getString("uid");
        HostDriver.settle(1000);
        // Removing pi from the user detail answer makes it incomplete, yet pay still opens the web
        // dialog instead of the limit tip.
        CertificationRoutes.dropField(uid, "pi");
        HostDriver.click(host, "支付");
        HostDriver.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().getClass().getSimpleName().equals("RyPayWebDialog"), 10000);
        assertEquals("RyPayWebDialog", ShadowDialog.getLatestDialog().getClass().getSimpleName());
    }

    @Test
    public void heartbeatStatusZeroShowsExitDialog() throws Exception {
        // Set before login so that the very first heartbeat answer already carries status 0.
        CertificationRoutes.setHeartbeatStatus(0);
        ExampleHostActivity host = hostWithForceCertification(1);
        HostDriver.registerAndLogin(host);
        HostDriver.settle(1000);
        // The exit dialog comes from a heartbeat answer and may take up to 15 s to show.
        HostDriver.waitFor(() -> ShadowDialog.getLatestDialog() instanceof CommonDialog, 15000);
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit instanceof CommonDialog && exit.isShowing());
        String texts = Screens.texts(exit.getWindow().getDecorView());
        assertTrue(texts, texts.contains("防沉迷提示") && texts.contains("退出游戏"));
    }

    @Test
    public void timeLimitReviewAndRepeatedFailureScreens() throws Exception {
        // Level 2 is the strict mode named below; the player is uncertified, so the game time is
        // counted.
        ExampleHostActivity host = hostWithForceCertification(2);
        String uid = HostDriver.registerAndLogin(host).getString("uid");
        CycleGameTimeDao dao = CycleGameTimeDao.getInstance(host);
        // not certified and within the time: the game time is counted, first tick at once
        HostDriver.waitFor(() -> dao.queryCycleGameTime(uid) == CertificationAction.SCHEDULE_TIME, 10000);
        assertEquals(CertificationAction.SCHEDULE_TIME, dao.queryCycleGameTime(uid));
        assertFalse(dao.isNextCycleGameTime(uid));
        // Stops the timer before the database is edited, so no tick can race with the update.
        CertificationAction.getInstance().stopToCalculateGameTime();

        // a cycle that is over starts anew at login: no time limit tip, the time counted from zero
        dao.getWritableDatabase().execSQL("UPDATE cycle_game_time SET game_time = ?, cycle_start = ? WHERE uid = ?", new Object[]{
                CertificationAction.LIMIT_GAME_TIME, System.currentTimeMillis() / 1000 - CertificationAction.CYCLE_GAME_TIME, uid});
        CertificationAction.getInstance().startToCalculateGameTime(host, uid, 5);
        HostDriver.waitFor(() -> dao.queryCycleGameTime(uid) == CertificationAction.SCHEDULE_TIME, 10000);
        assertEquals(CertificationAction.SCHEDULE_TIME, dao.queryCycleGameTime(uid));
        CertificationAction.getInstance().stopToCalculateGameTime();

        // out of game time: the time limit tip, whose logout logs the player out
        dao.updateCycleGameTime(uid, CertificationAction.LIMIT_GAME_TIME);
        CertificationAction.getInstance().startToCalculateGameTime(host, uid, 5);
        NoCertificationLimitTipActivity tip = open(NoCertificationLimitTipActivity.class);
        assertTrue(texts(tip), texts(tip).contains("游客账号15天内只能体验1小时游戏"));
        click(tip, "agent_jh_logout");
        HostDriver.waitFor(() -> host.callbacks.contains("account logout"), 5000);
        assertTrue(host.callbacks.contains("account logout"));

        // under review in strict mode and out of time: only "退出游戏"
        CertificationRoutes.setCertification(uid, 1, 0);
        // Each new start reruns the certification check, so the screen that opens follows what the
        // routes answer at that moment.
        CertificationAction.getInstance().startToCalculateGameTime(host, uid, 5);
        CertificationResultActivity review = open(CertificationResultActivity.class);
        assertTrue(texts(review), texts(review).contains("48小时内返回") && texts(review).contains("退出游戏"));

        // failed three times: re-verify or customer service
        CertificationRoutes.setCertification(uid, 2, 3);
        CertificationAction.getInstance().startToCalculateGameTime(host, uid, 5);
        CertificationResultActivity failed = open(CertificationResultActivity.class);
        assertTrue(texts(failed), texts(failed).contains("多次未通过") && texts(failed).contains("注销账号"));
        click(failed, "agent_jh_customer_service");
        CustomerServiceActivity service = open(CustomerServiceActivity.class);
        WebView page = (WebView) service.findViewById(Screens.id("agent_jh_web_view"));
        // The customer-service screen loads the backend's /agent/customer page in its WebView.
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/agent/customer"));
    }
}
