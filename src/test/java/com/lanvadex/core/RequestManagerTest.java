package com.lanvadex.core;

import android.app.Activity;
import android.app.Dialog;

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

import java.util.HashMap;

import backend.BackendStandIn;
import backend.SdkRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static testsupport.Screens.idCard;

/** The network layer's routing of outcomes and the backend rules the SDK's screens rest on. */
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
        manager.loginRequst(ZsPlatform.init, login("nobody01", "secret1"), refused, true);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("success", refused.await());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("账号不存在", new JSONObject(refused.content).getString("info"));
        assertTrue(refused.onMainThread);

        BackendStandIn.route("/sdk/marquee", form -> {
            throw new IllegalStateException("broken");
        });
        Result error = new Result();
        manager.getMarqueeMessage(error, false);
        assertEquals("error", error.await());
        assertEquals("HTTP 500", error.content);

        RequestManager.timeout = 300;
        BackendStandIn.route("/sdk/marquee", form -> {
            Thread.sleep(1500);
            return "{}";
        });
        Result timeout = new Result();
        manager.getMarqueeMessage(timeout, false);
        assertEquals("timeout", timeout.await());
    }

    @Test
    public void accountsPasswordsAndSmsCodes() throws Exception {
        String account = "net" + System.nanoTime() % 100000000;
        assertTrue(status(register(account, "first1")));
        JSONObject taken = register(account, "other1");
        assertEquals("该账号已被注册", taken.getString("info"));
        assertEquals("密码错误", loginAnswer(account, "wrong1").getString("info"));
        JSONObject info = loginAnswer(account, "first1").getJSONObject("info");
        LoginInfomayi.zhognshangUid = info.getString("uid");
        LoginInfomayi.zhognshangToken = info.getString("token");

        String phone = "139" + (10000000 + System.nanoTime() % 89999999);
        Result unbound = new Result();
        manager.Smcode("", phone, "dev", "find_pwd", unbound, false);
        unbound.await();
        assertEquals("该手机号未绑定账号", new JSONObject(unbound.content).getString("info"));

        Result sent = new Result();
        manager.Smcode(account, phone, "dev", "update_phone", sent, false);
        sent.await();
        assertTrue(status(new JSONObject(sent.content)));
        Result wrongCode = new Result();
        manager.Smbangding("000000".equals(SdkRoutes.smsCode(phone)) ? "111111" : "000000", account, phone, "dev", wrongCode, false);
        wrongCode.await();
        assertEquals("验证码错误", new JSONObject(wrongCode.content).getString("info"));
        Result bound = new Result();
        manager.Smbangding(SdkRoutes.smsCode(phone), account, phone, "dev", bound, false);
        bound.await();
        assertTrue(status(new JSONObject(bound.content)));

        Result code = new Result();
        manager.Smcode("", phone, "dev", "find_pwd", code, false);
        code.await();
        Result reset = new Result();
        manager.findPwd(activity, phone, OutilTool.encryptByPublic("second2"), SdkRoutes.smsCode(phone), reset);
        reset.await();
        assertEquals("密码修改成功", new JSONObject(reset.content).getJSONObject("info").getString("msg"));
        assertFalse(status(loginAnswer(account, "first1")));
        assertTrue(status(loginAnswer(phone, "second2")));
    }

    @Test
    public void realNameDecidesAgeAndPayLimits() throws Exception {
        JSONObject info = register("minor" + System.nanoTime() % 10000000, "secret1").getJSONObject("info");
        String uid = info.getString("uid");
        LoginInfomayi.zhognshangUid = uid;
        LoginInfomayi.zhognshangToken = info.getString("token");
        assertEquals(0, new JSONObject(info.getString("realnamelimit3")).getInt("is_realname"));

        int year = java.time.LocalDate.now().getYear() - 12;
        String id = idCard(java.time.LocalDate.of(year, 1, 1));
        Result badId = new Result();
        manager.realname("张三", id.substring(0, 17) + (id.endsWith("0") ? "1" : "0"), false, badId);
        badId.await();
        assertEquals("身份证号码有误", new JSONObject(badId.content).getString("info"));

        Result minor = new Result();
        manager.realname("张三", id, false, minor);
        minor.await();
        JSONObject answer = new JSONObject(new JSONObject(minor.content).getString("info"));
        assertEquals(0, answer.getInt("is_adult"));
        manager.getUserAge(activity, uid);
        for (long end = System.currentTimeMillis() + 5000; manager.getAge(activity, uid) == -1 && System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertEquals(12, manager.getAge(activity, uid));

        HashMap<String, String> order = new HashMap<String, String>();
        order.put("uid", uid);
        order.put("token", LoginInfomayi.zhognshangToken);
        order.put("gameOrder", "G1");
        order.put("money", "98.00");
        order.put("payName", "1");
        Result limited = new Result();
        manager.payRegist(order, limited, false);
        limited.await();
        assertTrue(new JSONObject(limited.content).getString("info").contains("单次充值不能超过50元"));

        order.put("money", "30.00");
        Result registered = new Result();
        manager.payRegist(order, registered, false);
        registered.await();
        String url = new JSONObject(registered.content).getString("info");
        String orderId = url.substring(url.indexOf("orderid=") + 8, url.indexOf('&', url.indexOf("orderid=")));
        Result unpaid = new Result();
        manager.checkPayStatus("", orderId, "1001", unpaid);
        unpaid.await();
        assertEquals("0", new JSONObject(unpaid.content).getString("info"));
        SdkRoutes.markPaid(orderId);
        Result paid = new Result();
        manager.checkPayStatus("", orderId, "1001", paid);
        paid.await();
        assertEquals("1", new JSONObject(paid.content).getString("info"));
    }

    private JSONObject register(String account, String pwd) throws Exception {
        Result result = new Result();
        manager.loginRegist(ZsPlatform.init, login(account, pwd), result, false, true);
        result.await();
        return new JSONObject(result.content);
    }

    private JSONObject loginAnswer(String account, String pwd) throws Exception {
        Result result = new Result();
        manager.loginRequst(ZsPlatform.init, login(account, pwd), result, false);
        result.await();
        return new JSONObject(result.content);
    }

    private static LoginInfomayi login(String account, String pwd) {
        LoginInfomayi info = new LoginInfomayi();
        info.putUserName(account);
        info.putpwWord(OutilTool.encryptByPublic(pwd));
        return info;
    }

    private static boolean status(JSONObject answer) {
        return answer.optBoolean("status");
    }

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
            this.onMainThread = android.os.Looper.myLooper() == android.os.Looper.getMainLooper();
            this.content = content;
            this.kind = kind;
        }

        String await() throws InterruptedException {
            for (long end = System.currentTimeMillis() + 10000; kind == null && System.currentTimeMillis() < end; ) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(10);
            }
            return kind;
        }
    }
}
