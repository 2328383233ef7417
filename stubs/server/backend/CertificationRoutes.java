// Stand-in for the aggregator's real-name certification server (user detail, certification, login/logout
// stream, online heartbeat, customer page): in-memory users, answers {"ret":1,"content":...} / {"ret":0,"msg":...}.
package backend;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class CertificationRoutes {
    /** Per user: certification_status (-1 not submitted, 0 passed, 1 under review, 2 failed), failures, age, pi. */
    private static final Map<String, JSONObject> USERS = new HashMap<String, JSONObject>();
    private static volatile int heartbeatStatus = 1;

    private CertificationRoutes() {
    }

    static void register() {
        BackendStandIn.route("/agent/user_detail", form -> {
            if (!signed(form, "user_id")) {
                return error("签名错误");
            }
            return ok(user(form.get("user_id")));
        });
        BackendStandIn.route("/agent/auth", form -> {
            String name = form.get("real_name");
            String idCard = form.get("id_card");
            if (name == null || name.isEmpty() || idCard == null || idCard.isEmpty()) {
                return error("请输入完整的认证信息");
            }
            if (!signed(form, "id_card", "real_name", "user_id")) {
                return error("签名错误");
            }
            JSONObject user = user(form.get("user_id"));
            Integer age = SdkRoutes.ageOf(idCard);
            if (age == null || !name.matches("[\\u4e00-\\u9fa5·]{2,15}")) {
                user.put("certification_status", 2);
                user.put("certification_failure_time", user.getInt("certification_failure_time") + 1);
            } else {
                user.put("certification_status", 0);
                user.put("age", age);
                user.put("pi", SdkRoutes.md5(idCard + name).substring(0, 24));
            }
            return ok(user);
        });
        BackendStandIn.route("/agent/stream", form -> {
            if (!signed(form, "pi", "si", "status", "type", "user_id")) {
                return error("签名错误");
            }
            return ok(new JSONObject());
        });
        BackendStandIn.route("/agent/online", form -> {
            if (!signed(form, "interval", "pi", "si", "status", "user_id")) {
                return error("签名错误");
            }
            JSONObject content = new JSONObject().put("status", heartbeatStatus);
            if (heartbeatStatus == 0) {
                content.put("title", "防沉迷提示").put("content", "您今日的游戏时间已用完，请下线休息。");
            }
            return ok(content);
        });
        BackendStandIn.route("/agent/customer", form ->
                "<html><body><h3>客服中心</h3><p>客服电话：400-000-0000</p></body></html>");
    }

    /** Test only: 0 makes the next heartbeats tell the player to stop, 1 lets them play. */
    public static void setHeartbeatStatus(int status) {
        heartbeatStatus = status;
    }

    /** Test only: puts a user's certification in a state, e.g. under review, which no auth answer gives. */
    public static synchronized void setCertification(String uid, int status, int failureTime) throws Exception {
        user(uid).put("certification_status", status).put("certification_failure_time", failureTime);
    }

    /** Test only: the user's detail answer lacks this field from now on. */
    public static synchronized void dropField(String uid, String field) throws Exception {
        user(uid).remove(field);
    }

    private static synchronized JSONObject user(String uid) throws Exception {
        JSONObject user = USERS.get(uid);
        if (user == null) {
            user = new JSONObject().put("age", 0).put("certification_status", -1)
                    .put("certification_failure_time", 0).put("pi", "");
            USERS.put(uid, user);
        }
        return user;
    }

    /** sign = md5(channel_id + game_channel_id + game_id + the given fields in order). */
    private static boolean signed(Map<String, String> form, String... fields) throws Exception {
        StringBuilder text = new StringBuilder().append(form.get("channel_id")).append(form.get("game_channel_id")).append(form.get("game_id"));
        for (String field : fields) {
            text.append(form.get(field));
        }
        return SdkRoutes.md5(text.toString()).equals(form.get("sign"));
    }

    private static String ok(JSONObject content) throws Exception {
        return new JSONObject().put("ret", 1).put("content", content).toString();
    }

    private static String error(String msg) throws Exception {
        return new JSONObject().put("ret", 0).put("msg", msg).toString();
    }
}
