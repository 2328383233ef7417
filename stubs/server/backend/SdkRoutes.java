// Stand-in for the channel SDK's own backend (accounts, SMS codes, real name, user centre, red-packet
// benefits, customer service, orders, statistics) and the web pages the SDK opens. In-memory state;
// answers {"status":true,"info":...} or {"status":false,"info":"message"}. Passwords arrive
// RSA-encrypted with the public key of the SDK's config asset; PRIVATE_KEY is its pair.
package backend;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.time.LocalDate;
import java.time.Period;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SdkRoutes {
    private static final String PRIVATE_KEY = "MIIEvQIBADANBgkqhkiG9w0BAQEFAASCBKcwggSjAgEAAoIBAQCuVBrvqfX30QuwiY78kw8rbsg05cgwzqkItLrW51r8VyAND1VJAu21wdwukuxoOpEzXBXSOR6VJi9ZaYNNrbPcnp0jK74BTXZubpYRoN5ySKiJ0WkcTT5RaAntl4Go94NDodCc5VmivaihHG+pQRGVOo8VsVa0QoZo3MfOezaZM+wj7lhq9S/b1wpu1lKQ7fRjnm1GekHw4Ymt4cX0nVcoDjcISjyEsBWnLLekchUaLsgDrOjYMgKCDgcji7HqcPQIU1RINsc5udto2LEBmgBI+cWX4X58QzYJQSrRllB/De+Vb74E7OFaNMS7lkZJ51TGjqbK9jLpZtJi+upIFBFQZcQNYYHAlvPTL2Oh1yAEIyd3PP3mZZYL16uFVt3SLbu/204BuENVu0IQdgwLk2Ai0LmRrew85d3nUYHDH/lZI1NTLO3rP0+zh2W0C5R+dk4YlHR9lVrN0b965n746lCK5qHib5nZw9/TP0ouZjSbvPSeGtHHI+Cg84LvnmBXvv8Zgb49AN8ljpXOvrW5TlO4ol3bnrLb2AIfjt6Q3CaDY5yYjLW3uQJ7x/sqIyhldnV/xylWA+WdUlPMHZzqi6Uiqtcebda05Z8RgHYx6joN18orLcC+rff3/2pdzcHQz3+vumUhhmnwSK0L7AXlibSPpV9Yy+Nshyx8RKzpMl5L2bzOShRik9eA+OXLrVKn1sX08ikunKNDVGzMvaHOzYiF1Rl7BVi9hkHG3IIv3IJmxXbwBQtSP4fmQmoc3oxK/xNOEwU+VUXcUNAsM61GM15v6gloeo4/KHhh7MLdEp+w/68ByDtnXR3ZGh2674z9q8Ss0SlEHvFxw6QHueitF3XXZHWHHeNZVBTxNrXkniICiVM8yz3xQoMaOk3UH5IPbU7TH7TZswdZsgnQ0y0BeRyh6blFDMnFiGhgtLRXnInXW+KL+UIYnyx1oHCDIAw5ATeIxe9CrUHOQJKmkmpbEB76bAN+icELoANeu3hE2rg/jwXITON7LttuT2j4rTKzxE+nPvd19vLvB2NQGz6dbpNtNsMNoQIkw5MTw9GbXJoaNtjJuh/aQgc3hyJSx0+Y1IFi7eOdKAvyHpl+usQxacrvVXOV9l2uo5a8k3l1pL9KUsTTZQEEJ3hm45UFNcIpekbk5ePzPSYVWRKWR9fKmJYMlC1KzlNnogtMwQNT9kAW2kEixjM4WulYvuFlUfXGGJiJV+vFViLMmU+2vMNjF/rnZiTeNx+3vEklx5btITp8lJpZSdJ8vojEGmNQBc43ELLjXYKud/ts55NNw9N6MnfhZL54ZS+7uettcUO3gD+DJzSgg3LV7mlxmmY6SLj2DSlrVn6zu+Q0/ToX3Lnl1mzxV6SW0kdnTknbFmsLWQcM19PnIOz9evI8LpVYKf6d/CulIUAbLSe2rRBzvTDD3VhoXSGEuwPDSMszmDmAVaNd04xSrbFAu6Ku0Gy8h8izAAkl2FGLQEWtUlyMrUemyrc9//PIA+J4jmpkCfg9NuqMn2Sxn4xNQCgt0W0VXlkT7Tz4Cej2cQsVVMf82XpCEm0RhHP7++C+59Bj/63=";
    private static final String EXPIRED = "登录信息已过期，请重新登录";
    private static final String OFFICIAL_ACCOUNT = "游戏福利社";
    private static final int MINOR_MINUTES = 90;
    private static final int BENEFIT_ID = 1;
    private static final String[][] CONTACTS = {{"客服QQ", "800012345", "1"}, {"客服邮箱", "service@game.example", "0"},
            {"公众号", OFFICIAL_ACCOUNT, "3"}, {"客服热线", "4000000000", "0"}, {"玩家QQ群", "123456789", "5"}};
    private static final int[] CASH_OUT_YUAN = {1, 5, 10};
    private static final String[] MARQUEE = {"新服“烈焰”今日10:00开启，欢迎各位玩家", "官方QQ群：123456789，每周礼包不断"};

    /**
     * Accounts, SMS codes and orders live only in this process's memory, unlike a real account
     * backend, which keeps its users: all of it is gone when the process ends, and uids start
     * again from 100001.
     */
    private static final Map<String, Account> ACCOUNTS = new LinkedHashMap<String, Account>();
    private static final Map<String, String> SMS = new HashMap<String, String>();
    private static final Map<String, Map<String, String>> ORDERS = new LinkedHashMap<String, Map<String, String>>();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static int nextUid = 100001;

    private static final class Account {
        String uid, account, password, phone = "", token = "", third = "", realName = "", idCard = "", alipay = "";
        int age = -1, certification; // 0 not certified, 1 minor, 2 adult
        int complainReplies;
        boolean joinedBenefit, ignoreBindPhone;
        double balance;
        List<String[]> messages = new ArrayList<String[]>(); // id, title, content, read "0"/"1"
    }

    private SdkRoutes() {
    }

    /** Test only: the last SMS code sent to a phone, or null. */
    public static synchronized String smsCode(String phone) {
        return SMS.get(phone);
    }

    /** Test only: the payment of an order (the stand-in's id or the game's order id) arrived. */
    public static synchronized void markPaid(String orderId) {
        // No payment service ever reports here: an order counts as paid only once a test calls
        // this. That call adds the "paid" key, which /sdk/pay/status answers as "1" and the
        // cashier page turns into fromWebClose(1).
        order(orderId).put("paid", "1");
    }

    /** An order by the stand-in's id or by the game's order id that registered it. */
    private static Map<String, String> order(String orderId) {
        for (Map.Entry<String, Map<String, String>> order : ORDERS.entrySet()) {
            if (order.getKey().equals(orderId) || order.getValue().get("gameOrder") != null && order.getValue().get("gameOrder").equals(orderId)) {
                return order.getValue();
            }
        }
        return null;
    }

    /** Test only: an operator sends the account a message for its message centre. */
    public static synchronized void postMessage(String uid, String title, String content) {
        List<String[]> messages = byUid(uid).messages;
        messages.add(new String[]{String.valueOf(messages.size() + 1), title, content, "0"});
    }

    /** Test only: customer service answers one of the account's complaints. */
    public static synchronized void replyComplaint(String uid) {
        byUid(uid).complainReplies++;
    }

    public static void register() {
        // switch: review mode off; red_packet: the red-packet benefit activity is running
        route("/sdk/init", f -> empty(f.get("gid")) ? fail("参数错误") : ok(new JSONObject().put("switch", 0).put("red_packet", 1)));
        route("/sdk/register", SdkRoutes::registerAccount);
        route("/sdk/login", f -> {
            Account a = ACCOUNTS.get(f.get("account"));
            a = a == null ? byPhone(f.get("account")) : a;
            if (a == null || a.password == null) {
                return fail("账号不存在");
            }
            return a.password.equals(decrypt(f.get("pwd"))) ? login(a) : fail("密码错误");
        });
        route("/sdk/thirdLogin", f -> {
            // a WeChat code is "<stable part for the app and device>_<one-time part>": the account keys on the stable part
            String id = !empty(f.get("openid")) ? f.get("openid") : empty(f.get("code")) ? "" : f.get("code").split("_")[0];
            if (empty(id) || !("1".equals(f.get("type")) || "2".equals(f.get("type")))) {
                return fail("参数错误");
            }
            String third = f.get("type") + ":" + id;
            for (Account a : ACCOUNTS.values()) {
                if (third.equals(a.third)) {
                    return login(a);
                }
            }
            Account a = create(("1".equals(f.get("type")) ? "wx" : "qq") + nextUid, null);
            a.third = third;
            return login(a);
        });
        // Statistics are only checked for a type and then dropped, with nothing counted or stored.
        // The request itself survives only in BackendStandIn.REQUESTS, where requestsTo lets a
        // test look for it.
        route("/sdk/stats", f -> empty(f.get("type")) ? fail("参数错误") : ok(""));
        route("/sdk/smsCode", SdkRoutes::smsCode);
        route("/sdk/bindPhone", f -> {
            Account a = session(f);
            if (a == null) {
                return fail(EXPIRED);
            }
            String phone = f.get("phone");
            if (byPhone(phone) != null || ACCOUNTS.containsKey(phone)) {
                return fail("该手机号已被绑定");
            }
            if (!takeCode(phone, f.get("code"))) {
                return fail("验证码错误");
            }
            a.phone = phone;
            return ok("绑定成功");
        });
        route("/sdk/findPwd", f -> {
            Account a = byPhone(f.get("phone"));
            String pwd = decrypt(f.get("pwd"));
            if (a == null) {
                return fail("该手机号未绑定账号");
            }
            if (pwd.length() < 6 || pwd.length() > 16) {
                return fail("密码长度为 6 到 16 位之间");
            }
            if (!takeCode(a.phone, f.get("code"))) {
                return fail("验证码错误");
            }
            a.password = pwd;
            return ok(new JSONObject().put("msg", "密码修改成功"));
        });
        route("/sdk/userAge", f -> {
            Account a = session(f);
            return a == null ? fail(EXPIRED) : ok(new JSONObject().put("age", a.age).put("age_certification", a.certification));
        });
        route("/sdk/userInfo", f -> {
            Account a = session(f);
            if (a == null) {
                return fail(EXPIRED);
            }
            String card = a.idCard.isEmpty() ? "" : a.idCard.substring(0, 3) + "***" + a.idCard.substring(a.idCard.length() - 3);
            return ok(new JSONObject().put("account", a.account).put("phone", a.phone).put("cardnum", card).put("realname", a.realName));
        });
        route("/sdk/marquee", f -> {
            JSONArray data = new JSONArray();
            for (String text : MARQUEE) {
                data.put(new JSONObject().put("name", text));
            }
            return ok(new JSONObject().put("count", data.length()).put("data", data.toString()));
        });
        route("/sdk/complainReply", f -> {
            Account a = session(f);
            return a == null ? fail(EXPIRED) : ok(a.complainReplies);
        });
        route("/sdk/unread", f -> {
            Account a = session(f);
            return a == null ? fail(EXPIRED) : ok(new JSONObject().put("count", unread(a)));
        });
        route("/sdk/realName", SdkRoutes::realName);
        route("/sdk/benefit/info", f -> {
            Account a = session(f);
            if (a == null) {
                return fail(EXPIRED);
            }
            return ok(new JSONObject().put("id", BENEFIT_ID).put("name", "新服开服红包福利").put("status", 1).put("type", 1)
                    .put("start_time", LocalDate.now().withDayOfMonth(1).toString())
                    .put("end_time", YearMonth.now().atEndOfMonth().toString())
                    .put("is_join", a.joinedBenefit ? 1 : 0).put("total_money", 100).put("surplus_money", a.balance)
                    .put("surplus_no_money", a.joinedBenefit ? 0 : 5).put("is_wechat", 1).put("num", OFFICIAL_ACCOUNT)
                    .put("level_data", new JSONArray()).put("pay_data", new JSONArray())
                    .put("tips", a.joinedBenefit && a.balance > 0 ? "您有" + a.balance + "元红包可提现" : "")
                    .put("is_realname", a.certification != 0));
        });
        route("/sdk/benefit/join", f -> {
            Account a = session(f);
            if (a == null) {
                return fail(EXPIRED);
            }
            if (!String.valueOf(BENEFIT_ID).equals(f.get("id"))) {
                return fail("活动不存在");
            }
            if (a.joinedBenefit) {
                return fail("您已参与该活动");
            }
            a.joinedBenefit = true;
            a.balance += 5;
            return ok("参与成功，获得5元红包");
        });
        route("/sdk/benefit/alipay", f -> {
            Account a = session(f);
            if (a == null) {
                return fail(EXPIRED);
            }
            return a.alipay.isEmpty() ? fail("您还未绑定支付宝账号，请先绑定") : ok(a.alipay);
        });
        route("/sdk/benefit/cashConfig", f -> {
            if (!String.valueOf(BENEFIT_ID).equals(f.get("id"))) {
                return fail("活动不存在");
            }
            JSONArray money = new JSONArray();
            for (int i = 0; i < CASH_OUT_YUAN.length; i++) {
                money.put(new JSONObject().put("id", 11 + i).put("name", CASH_OUT_YUAN[i] + "元"));
            }
            return ok(new JSONObject().put("data", money).put("paytype", new JSONArray()
                    .put(new JSONObject().put("id", 1).put("name", "支付宝")).put(new JSONObject().put("id", 2).put("name", "微信"))));
        });
        route("/sdk/benefit/cashOut", SdkRoutes::cashOut);
        route("/sdk/kefu", f -> {
            JSONArray data = new JSONArray();
            for (int i = 0; i < 4; i++) {
                data.put(new JSONObject().put("contact_way", CONTACTS[i][0]).put("number", CONTACTS[i][1]));
            }
            return ok(new JSONObject().put("count", data.length()).put("data", data));
        });
        route("/sdk/registerPicture", f -> {
            JSONArray data = new JSONArray();
            for (String[] contact : CONTACTS) {
                data.put(new JSONObject().put("sort", Integer.parseInt(contact[2])).put("number", contact[1]));
            }
            return ok(new JSONObject().put("data", data));
        });
        route("/sdk/ignoreLoginDays", f -> {
            Account a = session(f);
            if (a == null) {
                return fail(EXPIRED);
            }
            a.ignoreBindPhone = true;
            return ok("设置成功");
        });
        route("/sdk/feedback", f -> empty(f.get("content")) ? fail("请输入内容")
                : empty(f.get("contact")) ? fail("请输入联系方式") : ok("提交成功，感谢您的反馈"));
        route("/sdk/pay/register", SdkRoutes::payRegister);
        route("/sdk/pay/status", f -> {
            Map<String, String> order = order(f.get("orderid"));
            return order == null ? fail("订单不存在") : ok(order.containsKey("paid") ? "1" : "0");
        });
        route("/sdk/testLog", f -> empty(f.get("packType")) ? fail("参数错误") : ok("上传成功"));
        registerPages();
    }

    private static String registerAccount(Map<String, String> f) throws Exception {
        String account = f.get("account");
        String pwd = decrypt(f.get("pwd"));
        boolean byPhone = f.containsKey("code");
        if (byPhone ? !account.matches("1\\d{10}") : !account.matches("[A-Za-z0-9_]{6,16}") || account.matches("\\d{11}")) {
            return fail(byPhone ? "手机号码格式错误" : "账号为6-16位字母或数字，且不能是11位数字");
        }
        if (ACCOUNTS.containsKey(account) || byPhone(account) != null) {
            return fail(byPhone ? "该手机号已注册" : "该账号已被注册");
        }
        if (pwd.length() < 6 || pwd.length() > 16) {
            return fail("密码长度为 6 到 16 位之间");
        }
        if (byPhone && !takeCode(account, f.get("code"))) {
            return fail("验证码错误");
        }
        Account a = create(account, pwd);
        a.phone = byPhone ? account : "";
        return login(a);
    }

    private static String smsCode(Map<String, String> f) throws Exception {
        String phone = f.get("phone");
        String type = f.get("type");
        if (!phone.matches("1\\d{10}")) {
            return fail("手机号码格式错误");
        }
        Account owner = byPhone(phone);
        if (("register".equals(type) || "update_phone".equals(type)) && (owner != null || ACCOUNTS.containsKey(phone))) {
            return fail("register".equals(type) ? "该手机号已注册" : "该手机号已被绑定");
        } else if ("find_pwd".equals(type) || "update_password".equals(type)) {
            if (owner == null) {
                return fail("该手机号未绑定账号");
            }
            if (!empty(f.get("account")) && !owner.account.equals(f.get("account"))) {
                return fail("该手机号不是当前账号绑定的手机号");
            }
        } else if (!"register".equals(type) && !"update_phone".equals(type)) {
            return fail("验证码类型错误");
        }
        // No text message goes out, unlike a real SMS service. The six-digit code
        // (nextInt(1000000) padded, so 42 gives "000042") only waits in SMS, where smsCode(phone)
        // lets a test read it. A newer code for the same phone replaces the older one, and
        // takeCode removes it once it matches, so each code works once.
        SMS.put(phone, String.format("%06d", RANDOM.nextInt(1000000)));
        return ok("验证码已发送");
    }

    private static String realName(Map<String, String> f) throws Exception {
        Account a = session(f);
        if (a == null) {
            return fail(EXPIRED);
        }
        if (a.certification != 0) {
            return fail("您已完成实名认证");
        }
        String name = f.get("realname");
        String idCard = f.get("idcard");
        if (!name.matches("[\\u4e00-\\u9fa5·]{2,15}")) {
            return fail("请输入正确的真实姓名");
        }
        Integer age = ageOf(idCard);
        if (age == null) {
            return fail("身份证号码有误");
        }
        a.realName = name;
        a.idCard = idCard.toUpperCase();
        a.age = age;
        a.certification = age >= 18 ? 2 : 1;
        JSONObject info = new JSONObject().put("message", "实名认证成功").put("is_adult", age >= 18 ? 1 : 0);
        if (age < 18) {
            info.put("child_msg", new JSONObject().put("msg1", minorMessage()).put("today_login_time", MINOR_MINUTES));
        }
        return ok(info);
    }

    private static String cashOut(Map<String, String> f) throws Exception {
        Account a = session(f);
        if (a == null) {
            return fail(EXPIRED);
        }
        if (!a.joinedBenefit) {
            return fail("请先参与活动");
        }
        int type = Integer.parseInt(f.get("paytype"));
        int moneyIndex = Integer.parseInt(f.get("money_id")) - 11;
        if (type < 1 || type > 2 || moneyIndex < 0 || moneyIndex >= CASH_OUT_YUAN.length) {
            return fail("请选择提现方式和提现金额");
        }
        if (a.balance < CASH_OUT_YUAN[moneyIndex]) {
            return fail("余额不足");
        }
        if (type == 1 && a.alipay.isEmpty()) {
            return fail("您还未绑定支付宝账号，请先绑定");
        }
        a.balance -= CASH_OUT_YUAN[moneyIndex];
        if (type == 1) {
            return ok("提现申请已提交，预计1-3个工作日到账");
        }
        return ok(new JSONObject().put("msg", "提现申请已提交，请关注公众号领取红包").put("num", OFFICIAL_ACCOUNT));
    }

    /** Registers the order; the cashier page URL, or for the WeChat mini program (11, 99) its launch data. */
    private static String payRegister(Map<String, String> f) throws Exception {
        Account a = byUid(f.get("uid"));
        if (a == null || !a.token.equals(f.get("token"))) {
            return fail(EXPIRED);
        }
        if (empty(f.get("gameOrder"))) {
            return fail("订单号不能为空");
        }
        double money;
        try {
            money = Double.parseDouble(f.get("money"));
        } catch (RuntimeException e) {
            return fail("金额错误");
        }
        if (a.certification == 1 && money > 50) {
            return fail("根据国家规定，未成年用户单次充值不能超过50元");
        }
        String orderId = "SDK" + System.currentTimeMillis() + ORDERS.size();
        Map<String, String> order = new HashMap<String, String>(f);
        ORDERS.put(orderId, order);
        String payName = f.get("payName");
        if ("11".equals(payName) || "99".equals(payName)) {
            return ok(new JSONObject().put("orderid", orderId).put("appid", "wx5f1e0000000pay").put("userName", "gh_0000000pay")
                    .put("path", "pages/pay/index?orderid=" + orderId).put("miniprogramType", 0));
        }
        return ok(System.getProperty("sdk.server") + "/page/cashier?orderid=" + orderId + "&payName=" + payName);
    }

    /** Tiny pages for the web views; the ones with a page bridge call it as the real pages do. */
    private static void registerPages() {
        route("/page/download", f -> page("下载游戏", "<p>扫码下载游戏</p>"));
        route("/page/group", f -> page("官方群", "<p>玩家QQ群：123456789</p><button onclick=\"android.copyText('123456789')\">复制</button>"));
        route("/page/wechat", f -> page("公众号", "<p>微信公众号：" + OFFICIAL_ACCOUNT + "</p><button onclick=\"android.copyText('"
                + OFFICIAL_ACCOUNT + "')\">复制</button>"));
        route("/page/pay", f -> {
            if (!md5(f.get("uid") + f.get("token") + f.get("gameOrder") + f.get("money") + "YOUR_H5_PAY_KEY").equals(f.get("sign"))) {
                return page("选择支付方式", "<p>签名错误</p>");
            }
            StringBuilder body = new StringBuilder("<p>" + f.get("goodsName") + "  ￥" + f.get("money") + "</p>");
            String[][] types = {{"1", "支付宝"}, {"2", "微信支付"}, {"11", "微信小程序支付"}};
            for (String[] type : types) {
                Map<String, String> order = new HashMap<String, String>(f);
                order.put("payName", type[0]);
                order.put("goodsId", f.get("goodsid"));
                order.put("goods", f.get("goodsName"));
                String json = new JSONObject(order).toString().replace("\"", "&quot;");
                body.append("<button onclick=\"android.fromWebOpenPay(1,'',JSON.stringify(").append(json).append("))\">")
                        .append(type[1]).append("</button>");
            }
            return page("选择支付方式", body + "<button onclick=\"android.fromWebClose(0,'')\">取消</button>");
        });
        route("/page/cashier", f -> {
            Map<String, String> order = ORDERS.get(f.get("orderid"));
            if (order == null) {
                return page("收银台", "<p>订单不存在</p>");
            }
            // The cashier takes no money: the link only opens the Alipay or WeChat scheme with the
            // order id. The finish button closes with 1 when markPaid ran before the page loaded,
            // else with 2, whatever the user did in the payment app.
            String scheme = "1".equals(f.get("payName")) ? "alipays://platformapi/startapp?orderid=" : "weixin://wap/pay?orderid=";
            return page("收银台", "<p>订单 " + f.get("orderid") + "  ￥" + order.get("money") + "</p><a href=\"" + scheme
                    + f.get("orderid") + "\">去支付</a><button onclick=\"android.fromWebClose(" + (order.containsKey("paid") ? 1 : 2)
                    + ",'')\">已完成支付</button>"
                    + "<button onclick=\"android.fromWebClose(0,'')\">取消</button>");
        });
        route("/page/complain", f -> {
            Account a = session(f);
            if (a == null) {
                return page("投诉", "<p>" + EXPIRED + "</p>");
            }
            a.complainReplies = 0;
            return page("投诉", "<p>暂无新的投诉回复</p><button onclick=\"android.fromWebClose(0,'')\">关闭</button>");
        });
        route("/page/user", SdkRoutes::userPage);
        route("/page/benefit", f -> {
            Account a = session(f);
            if (a == null) {
                return page("红包福利", "<p>" + EXPIRED + "</p>");
            }
            if ("BindAlipay".equals(f.get("ac"))) {
                if (!empty(f.get("alipay"))) {
                    a.alipay = f.get("alipay");
                    return page("绑定支付宝", "<p>绑定成功：" + a.alipay + "</p><button onclick=\"android.fromWebClose(1,'')\">完成</button>");
                }
                return page("绑定支付宝", "<form><input type=hidden name=ac value=BindAlipay><input type=hidden name=uid value=" + a.uid
                        + "><input type=hidden name=token value=" + a.token + "><input name=alipay placeholder=支付宝账号><button>绑定</button></form>");
            }
            return page("红包福利", "<p>余额：" + a.balance + "元</p>"
                    + (a.certification == 0 ? "<button onclick=\"android.realNameCertify()\">实名认证</button>" : "")
                    + (a.phone.isEmpty() ? "<button onclick=\"android.bindPhone()\">绑定手机</button>" : "")
                    + "<button onclick=\"android.fromWebClose(0,'')\">关闭</button>");
        });
    }

    /** The user pages of WebViewUrl, chosen by "ac"; the message centre marks a message read with "read". */
    private static String userPage(Map<String, String> f) throws Exception {
        String ac = String.valueOf(f.get("ac"));
        if ("UserMessages".equals(ac)) {
            Account a = session(f);
            if (a == null) {
                return page("消息中心", "<p>" + EXPIRED + "</p>");
            }
            StringBuilder body = new StringBuilder();
            for (String[] message : a.messages) {
                if (message[0].equals(f.get("read"))) {
                    message[3] = "1";
                }
                body.append("<p>").append("0".equals(message[3]) ? "[未读] " : "").append(message[1]).append("：").append(message[2])
                        .append(" <a href=\"?ac=UserMessages&uid=").append(a.uid).append("&token=").append(a.token)
                        .append("&read=").append(message[0]).append("\" onclick=\"android.messageRead('").append(message[0])
                        .append("')\">已读</a></p>");
            }
            return page("消息中心", body.length() == 0 ? "<p>暂无消息</p>" : body.toString());
        }
        String[][] pages = {{"WalnMethod", "防沉迷通知", minorMessage()}, {"Indulgence", "防沉迷系统", minorMessage()},
                {"CustomSevice", "客服中心", "客服QQ：" + CONTACTS[0][1] + "  客服热线：" + CONTACTS[3][1]}, {"Weal", "礼包", "新手礼包：XSLB2024"}};
        for (String[] page : pages) {
            if (page[0].equals(ac)) {
                return page(page[1], "<p>" + page[2] + "</p>");
            }
        }
        return page("用户中心", "<p>页面不存在</p>");
    }

    private static String login(Account a) throws Exception {
        a.token = Long.toHexString(RANDOM.nextLong()) + Long.toHexString(RANDOM.nextLong());
        JSONObject limit = new JSONObject().put("msg", new JSONObject().put("msg1", minorMessage())
                        .put("msg2", "您当前为游客模式，游戏时间和充值受到限制，请尽快完成实名认证").put("msg3", ""))
                .put("status", 1).put("is_ext", a.certification == 2 ? 1 : 0).put("is_realname", a.certification)
                .put("today_login_time", MINOR_MINUTES).put("is_force_check", 1).put("is_show_msg", 1)
                .put("tourist_login_day", 15).put("tourist_login_time", 60).put("tourist_is_pay", 1);
        JSONObject info = new JSONObject().put("uid", a.uid).put("account", a.account).put("phone", a.phone)
                .put("token", a.token).put("realnamelimit", a.certification == 0 ? 1 : 0)
                .put("realnamelimit3", limit.toString());
        return new JSONObject().put("status", true).put("flag", 0).put("url", "").put("info", info).toString();
    }

    private static Account create(String account, String password) {
        Account a = new Account();
        a.uid = String.valueOf(nextUid++);
        a.account = account;
        a.password = password;
        ACCOUNTS.put(account, a);
        return a;
    }

    private static Account byUid(String uid) {
        for (Account a : ACCOUNTS.values()) {
            if (a.uid.equals(uid)) {
                return a;
            }
        }
        return null;
    }

    private static Account byPhone(String phone) {
        for (Account a : ACCOUNTS.values()) {
            if (!a.phone.isEmpty() && a.phone.equals(phone)) {
                return a;
            }
        }
        return null;
    }

    /** The logged-in account of a request (uid and token), or null when the token is not its last one. */
    private static Account session(Map<String, String> f) {
        Account a = byUid(f.get("uid"));
        return a != null && a.token.equals(f.get("token")) ? a : null;
    }

    private static boolean takeCode(String phone, String code) {
        if (code == null || !code.equals(SMS.get(phone))) {
            return false;
        }
        SMS.remove(phone);
        return true;
    }

    private static int unread(Account a) {
        int count = 0;
        for (String[] message : a.messages) {
            count += "0".equals(message[3]) ? 1 : 0;
        }
        return count;
    }

    private static String minorMessage() {
        return "根据国家规定，未成年人每日游戏时间不得超过" + MINOR_MINUTES + "分钟，您今日的游戏时间已用完，请注意休息";
    }

    /** Age from an 18-character ID number with a valid check digit, else null. */
    static Integer ageOf(String idCard) {
        if (idCard == null || !idCard.matches("\\d{17}[\\dXx]")) {
            return null;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idCard.charAt(i) - '0') * weights[i];
        }
        if ("10X98765432".charAt(sum % 11) != Character.toUpperCase(idCard.charAt(17))) {
            return null;
        }
        try {
            LocalDate birth = LocalDate.parse(idCard.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
            return birth.isAfter(LocalDate.now()) ? null : Period.between(birth, LocalDate.now()).getYears();
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String decrypt(String encrypted) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA")
                .generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY))));
        return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted)), StandardCharsets.UTF_8);
    }

    static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    private static boolean empty(String value) {
        return value == null || value.isEmpty();
    }

    private static void route(String path, BackendStandIn.Route route) {
        BackendStandIn.route(path, f -> {
            synchronized (SdkRoutes.class) {
                return route.answer(f);
            }
        });
    }

    private static String ok(Object info) throws Exception {
        return new JSONObject().put("status", true).put("info", info).toString();
    }

    private static String fail(String message) throws Exception {
        return new JSONObject().put("status", false).put("info", message).toString();
    }

    private static String page(String title, String body) {
        return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title + "</h3>"
                + body + "</body></html>";
    }
}
