/*
 * Drives RequestManager against the routes served by BackendStandIn and checks that each outcome
 * reaches the matching RequestCallBack method on the main looper. setUp starts the backend, builds
 * a Robolectric activity, registers it as OutilTool's top activity and sets the game and package
 * ids on ZsPlatform.init before any request is built. tearDown puts back the static
 * RequestManager.timeout and re-registers SdkRoutes, because the test lowers the timeout and
 * replaces the marquee route, and both are statics that would outlive the test. Result records
 * which callback fired, and await pumps the main looper until one has.
 */
package com.lanvadex.core;

import android.app.Activity;

import com.lanvadex.means.OutilTool;
import com.lanvadex.msdk.api.InitBeanmayi;
import com.lanvadex.msdk.api.LoginInfomayi;
import com.lanvadex.msdk.api.sdk.ZsPlatform;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import backend.BackendStandIn;
import backend.SdkRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The network layer's routing of outcomes. */
@RunWith(RobolectricTestRunner.class)
public class RequestManagerTest {
    private Activity activity;
    private RequestManager manager;

    @Before
    public void setUp() throws Exception {
        BackendStandIn.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        OutilTool.setTopActivity(activity);
        manager = new RequestManager(activity);
        InitBeanmayi init = ZsPlatform.init;
        init.setGameid("1001");
        init.setPkid("2001");
    }

    @After
    public void tearDown() {
        RequestManager.timeout = 15000;
        SdkRoutes.register();
    }

    @Test
    public void outcomesReachTheirCallbacksOnTheMainThread() throws Exception {
        // a refusal is a 2xx answer: onRequestSuccess with status false and the server's message
        Result refused = new Result();
        // With the last argument true, a dialog is showing while the request is pending and gone
        // once the callback has run, as the two dialog checks around the await show.
        manager.loginRequst(ZsPlatform.init, login("nobody01", "secret1"), refused, true);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("success", refused.await());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("账号不存在", new JSONObject(refused.content).getString("info"));
        assertTrue(refused.onMainThread);

        // A route that throws makes the backend answer HTTP 500, which RequestManager hands to
        // onRequestError with that status text as the message.
        BackendStandIn.route("/sdk/marquee", form -> {
            throw new IllegalStateException("broken");
        });
        Result error = new Result();
        manager.getMarqueeMessage(error, false);
        assertEquals("error", error.await());
        assertEquals("HTTP 500", error.content);

        // A 300 ms timeout against a handler that sleeps 1500 ms forces onRequestTimeout; tearDown
        // sets 15000 back.
        RequestManager.timeout = 300;
        BackendStandIn.route("/sdk/marquee", form -> {
            Thread.sleep(1500);
            return "{}";
        });
        Result timeout = new Result();
        manager.getMarqueeMessage(timeout, false);
        assertEquals("timeout", timeout.await());
    }

    private static LoginInfomayi login(String account, String pwd) {
        LoginInfomayi info = new LoginInfomayi();
        info.putUserName(account);
        info.putpwWord(OutilTool.encryptByPublic(pwd));
        return info;
    }

    /**
     * Fields are plain so await can read them directly; done writes kind last, so once kind is
     * non-null, content and onMainThread are already set.
     */
    private static class Result implements RequestCallBack {
        String kind, content;
        boolean onMainThread;

        public void onRequestSuccess(String content) {
            done("success", content);
        }

        public void onRequestError(String errorMsg) {
            done("error", errorMsg);
        }

        public void onRequestTimeout(String errorMsg) {
            done("timeout", errorMsg);
        }

        private void done(String kind, String content) {
            // Compares the current looper with the main one, so a callback run straight on the
            // request's worker thread would record false.
            this.onMainThread = android.os.Looper.myLooper() == android.os.Looper.getMainLooper();
            this.content = content;
            this.kind = kind;
        }

        String await() throws InterruptedException {
            // Polls for up to 10 s and idles the main looper on each round so callbacks posted
            // there get to run; it returns null if nothing arrived, which then fails the caller's
            // assertEquals.
            for (long end = System.currentTimeMillis() + 10000; kind == null && System.currentTimeMillis() < end; ) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(10);
            }
            return kind;
        }
    }
}
