/*
 * Holds the SDK's endpoint constants, each built once at class load from BASE_URL, so sdk.server
 * must be set before this class is first used; later changes have no effect. The page addresses
 * load in web views, the action addresses receive RequestManager's form POSTs, and UrlInfo builds
 * its agent paths on the same base.
 */
package com.lanvadex.means;

/**
 * The SDK's config asset and its backend addresses, all on one base (the system property
 * sdk.server when set).
 */
public class OutilString {
    /**
     * Uses the default when the property is unset; paths are joined directly, so a base ending in
     * a slash gives a double slash.
     */
    public static final String BASE_URL = System.getProperty("sdk.server", "http://api.stats.example");
    /**
     * The name of the SDK config asset.
     */
    public static final String CONFIG_FILE = "zs_sdk_config.properties";

    // Pages shown in web views (and the game's download page behind the registration QR code)
    public static final String ApiGetPage = BASE_URL + "/page/download";
    public static final String PAY_TYPE_SWITCH = BASE_URL + "/page/pay";
    public static final String WebViewUrl = BASE_URL + "/page/user";
    public static final String COMPLAIN_WEB_VIEW_URL = BASE_URL + "/page/complain";
    public static final String RED_PACKET_BENEFIT_WEB = BASE_URL + "/page/benefit";
    public static final String WEBVIEW_GAME_GROUP_URL = BASE_URL + "/page/group";
    public static final String WEBVIEW_WECHAT_ACCOUNT_URL = BASE_URL + "/page/wechat";

    // Backend actions (RequestManager)
    public static final String INIT_URL = BASE_URL + "/sdk/init";
    public static final String THIRD_LOGIN_URL = BASE_URL + "/sdk/thirdLogin";
    public static final String UNREAD_URL = BASE_URL + "/sdk/unread";
    public static final String REGISTER_URL = BASE_URL + "/sdk/register";
    public static final String LOGIN_URL = BASE_URL + "/sdk/login";
    /**
     * Shared by the login, power and role reports, which are told apart by their type field.
     */
    public static final String STATS_URL = BASE_URL + "/sdk/stats";
    public static final String SMS_CODE_URL = BASE_URL + "/sdk/smsCode";
    public static final String BIND_PHONE_URL = BASE_URL + "/sdk/bindPhone";
    public static final String FIND_PWD_URL = BASE_URL + "/sdk/findPwd";
    public static final String USER_AGE_URL = BASE_URL + "/sdk/userAge";
    public static final String USER_INFO_URL = BASE_URL + "/sdk/userInfo";
    public static final String MARQUEE_URL = BASE_URL + "/sdk/marquee";
    public static final String COMPLAIN_REPLY_URL = BASE_URL + "/sdk/complainReply";
    public static final String REAL_NAME_URL = BASE_URL + "/sdk/realName";
    public static final String BENEFIT_INFO_URL = BASE_URL + "/sdk/benefit/info";
    public static final String BENEFIT_JOIN_URL = BASE_URL + "/sdk/benefit/join";
    public static final String BENEFIT_ALIPAY_URL = BASE_URL + "/sdk/benefit/alipay";
    public static final String BENEFIT_CASH_CONFIG_URL = BASE_URL + "/sdk/benefit/cashConfig";
    public static final String BENEFIT_CASH_OUT_URL = BASE_URL + "/sdk/benefit/cashOut";
    public static final String KEFU_URL = BASE_URL + "/sdk/kefu";
    public static final String IGNORE_LOGIN_DAYS_URL = BASE_URL + "/sdk/ignoreLoginDays";
    public static final String REGISTER_PICTURE_URL = BASE_URL + "/sdk/registerPicture";
    public static final String FEEDBACK_URL = BASE_URL + "/sdk/feedback";
    /**
     * The pay fields sent here are exactly the map the caller passes to payRegist.
     */
    public static final String PAY_REGIST_URL = BASE_URL + "/sdk/pay/register";
    public static final String PAY_STATUS_URL = BASE_URL + "/sdk/pay/status";
    /**
     * Receives the already encoded body from uploadTestLogDataTrack instead of a form built here.
     */
    public static final String TEST_LOG_URL = BASE_URL + "/sdk/testLog";
}
