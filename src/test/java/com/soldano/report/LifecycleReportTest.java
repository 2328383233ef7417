/*
 * Checks that host lifecycle calls made through ChannelInterface reach the AppLog SDK and
 * ZsReport. Each call also writes a TEST_LOG row holding the pack type and six event flags. setUp
 * starts the backend, clears the ZsReport singleton and runs onCreate, onStart and onResume, so
 * every test starts with a row showing init, create, start and resume. Uploads to /sdk/testLog are
 * counted through BackendStandIn. They happen off the test thread, so waitForRequests polls while
 * idling the main looper.
 */
package com.soldano.report;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.GameReportHelper;
import com.lanvadex.msdk.api.ZsConfig;
import com.soldano.report.db.TestLogDatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.BackendStandIn;
import prj.chameleon.channelapi.ChannelInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The host's lifecycle calls reach JrttReport (ZSmultil isReport=1) and fill TEST_LOG. */
@RunWith(RobolectricTestRunner.class)
public class LifecycleReportTest {
    private static final String UPLOAD = "/sdk/testLog";
    private Activity host;

    @Before
    public void setUp() throws Exception {
        BackendStandIn.start();
        // Clearing the static instance makes getInstance build ZsReport again, so it sees this
        // test's config and lifecycle from the start.
        ReflectionHelpers.setStaticField(ZsReport.class, "instance", null); // as in a newly started game
        host = Robolectric.buildActivity(Activity.class).setup().get();
        ChannelInterface.onCreate(host);
        ChannelInterface.onStart(host);
        ChannelInterface.onResume(host);
    }

    @Test
    public void lifecycleRegisterAndPayFillTestLogAndUpload() throws Exception {
        assertEquals("100001", AppLog.config.appId);
        assertEquals("zs_test", AppLog.config.channel);
        assertTrue(AppLog.CALLS.contains("onResume"));
        // Flags in column order: pack type 0, then init, create, start and resume set, with
        // register and pay still clear.
        assertEquals("0:1:1:1:1:0:0", lastRow(host));

        HashMap<String, String> register = new HashMap<>();
        register.put("isRegisterSuccess", "1");
        register.put("registerType", "account");
        ZsReport.getInstance().onRegisterEvent(host, register);
        assertEquals("register:account:true", last(GameReportHelper.EVENTS));
        assertEquals("0:1:1:1:1:1:0", lastRow(host));

        // Counting uploads first lets the wait below pick out the one this pay causes.
        int before = BackendStandIn.requestsTo(UPLOAD).size();
        ZsReport.getInstance().onPayEvent(host, pay());
        // The event string puts goodName, goodID, goodNum, peyType, a currency sign and goodPrice
        // in that order. goodDesc does not appear in it.
        assertEquals("purchase:钻石:g1:1:alipay:¥:true:6", last(GameReportHelper.EVENTS));
        assertEquals("0:1:1:1:1:1:1", lastRow(host));
        // The pay triggers an upload. Its form mirrors the row's flags and adds the gid and pkid
        // from config.
        List<Map<String, String>> uploads = waitForRequests(UPLOAD, before + 1);
        Map<String, String> form = uploads.get(uploads.size() - 1);
        assertEquals("0", form.get("packType"));
        assertEquals("1", form.get("onResume"));
        assertEquals("1", form.get("onRegister"));
        assertEquals("1", form.get("onPay"));
        assertEquals("1001", form.get("gid"));
        assertEquals("2001", form.get("pkid"));

        // a later resume's row still shows the register and pay events
        ChannelInterface.onResume(host);
        assertEquals("0:1:1:1:1:1:1", lastRow(host));
    }

    @Test
    public void releasePackClearsRowsWithoutUpload() throws Exception {
        try {
            // packType is static. The finally block resets it so the release setting can't leak
            // into other tests.
            ZsConfig.packType = TestLogDatabaseHelper.PACK_TYPE_RELEASE;
            ChannelInterface.onResume(host);
            // In a release pack, the resume row stores PACK_TYPE -1.
            assertEquals("-1:1:1:1:1:0:0", lastRow(host));
            int before = BackendStandIn.requestsTo(UPLOAD).size();
            ZsReport.getInstance().onPayEvent(host, pay());
            // After the pay, the newest row has pack type 0 and no pay flag, so the pay cleared
            // the earlier rows and did not mark pay.
            assertEquals("0:1:1:1:1:0:0", lastRow(host));
            // Waits and drains the main looper so a late upload would be counted before the
            // comparison.
            Thread.sleep(300);
            ShadowLooper.idleMainLooper();
            assertEquals(before, BackendStandIn.requestsTo(UPLOAD).size());
        } finally {
            ZsConfig.packType = 0;
        }
    }

    private static HashMap<String, String> pay() {
        HashMap<String, String> pay = new HashMap<>();
        pay.put("goodDesc", "60钻石");
        pay.put("goodName", "钻石");
        pay.put("goodID", "g1");
        pay.put("goodNum", "1");
        pay.put("peyType", "alipay");
        pay.put("goodPrice", "6");
        return pay;
    }

    /** PACK_TYPE and the six flags of the newest TEST_LOG row. */
    private static String lastRow(Context context) {
        // Opens the same database file and version the code under test uses; closing in finally
        // frees it for the next read.
        SQLiteDatabase db = new TestLogDatabaseHelper(context, "TEST_LOG.db", null, 1).getReadableDatabase();
        try (Cursor c = db.rawQuery("select PACK_TYPE, ON_INIT, ON_CREATE, ON_START, ON_RESUME, ON_REGISTER, ON_PAY"
                + " from TEST_LOG order by rowid desc limit 1", null)) {
            c.moveToFirst();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < c.getColumnCount(); i++) {
                // The first column gets no separator, giving strings such as "0:1:1:1:1:0:0".
                sb.append(i == 0 ? "" : ":").append(c.getInt(i));
            }
            return sb.toString();
        } finally {
            db.close();
        }
    }

    private static String last(List<String> list) {
        return list.get(list.size() - 1);
    }

    private static List<Map<String, String>> waitForRequests(String path, int count) throws InterruptedException {
        // A deadline 5 s ahead. Each round idles the main looper so work posted there can send the
        // upload.
        long end = System.nanoTime() + 5_000_000_000L;
        while (BackendStandIn.requestsTo(path).size() < count && System.nanoTime() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        return BackendStandIn.requestsTo(path);
    }
}
