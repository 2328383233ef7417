/*
 * Shows a tabbed user-center dialog with panels for account info, real-name verification, password
 * reset by SMS code, phone binding, two embedded web pages and an optional red-packet benefits
 * page. onCreate inflates the layout by resource name, looks up every view, loads both web pages
 * once and wires the tab and button listeners. Each show() reloads user info, the marquee and the
 * unread markers from the server, then selects a default tab. A per-user SharedPreferences file
 * named "game_time_data_" plus the uid is the shared state between steps: getUserInfo and
 * bindPhone write "is_phone_bound", uploadRealName writes "age_certification", and the tab
 * initialisers read both to choose between an editor panel and an already-done panel. Server
 * replies are JSON objects with a "status" flag and an "info" payload, and every message reaches
 * the user through one reused RyShowActionDialog via showToast.
 */
package com.bravaRa.view.com;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lanvadex.core.RequestCallBack;
import com.lanvadex.core.RequestManager;
import com.lanvadex.core.floatview.messagetoast.MessageToastManager;
import com.lanvadex.core.floatview.view.FloatMenuView;
import com.lanvadex.core.floatview.view.FloatViewManager;
import com.lanvadex.means.OutilInfo;
import com.lanvadex.means.OutilString;
import com.lanvadex.means.OutilTool;
import com.lanvadex.msdk.BaseZHwanCore;
import com.lanvadex.msdk.ZSwanCore;
import com.lanvadex.msdk.api.GameTimeStatisticUtil;
import com.lanvadex.msdk.api.InitBeanmayi;
import com.lanvadex.msdk.api.LoginInfomayi;
import com.lanvadex.msdk.api.RedPacketBenefitsData;
import com.lanvadex.msdk.api.listener.RealNameSingleListener;
import com.lanvadex.msdk.api.listener.TgPlatFormListener;
import com.lanvadex.msdk.api.listener.ZSResultListener;
import com.lanvadex.msdk.api.sdk.ZsPlatform;
import com.lanvadex.utils.SystemUtils;
import com.bravaRa.view.RyShareDialog;
import com.bravaRa.view.RyWebViewDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance can be shown and dismissed many times. Views and the two web pages are built once
 * in onCreate, each show() re-fetches server data, and dismiss() only clears the typed inputs, so
 * tab state and loaded pages survive between showings.
 */
public class RyUserCenterDialog extends RyComDialog {
    /**
     * Used for resource-id lookups by name, for the per-user SharedPreferences and as the parent
     * context of every child dialog this class opens.
     */
    private Context mContext;
    /**
     * Sends every server call made here, and is also passed on to the benefit, cash-out and
     * half-screen web dialogs.
     */
    private RequestManager requestManager;
    private TgPlatFormListener loginlistener;
    /**
     * Supplies appid, adid, channel, platform, pkid and game id for the query strings built in
     * openWebView, openComplainWebView and initWebViewSetting.
     */
    private InitBeanmayi init;
    private View rootView;
    private RealNameSingleListener realNameSingleListener;

    private LinearLayout llClientService, llGift, llShare, llMsg, llComplain;
    private ImageView ivBack, ivClose, ivHeadImg, ivChangeAccount, ivMessageUnreadRedDot, ivComplainUnreadRedDot;
    private TextView tvPhone, tvAccount, tvUID, tvUnreadCount, tvMarquee, tvRealName;
    private LinearLayout llRealNameEditor, llRealNameVerifiedInfo;
    private EditText etUserName, etUserIdCard;
    private TextView tvAccountTabRealName, tvNameTabRealName, tvIdCardTabRealName, tvRealNameTabAccount, tvRealNameTabOnlineService;
    private Button btnRealNameSubmit;
    private TextView tvAccountTabPwd, tvBindPhoneTabPwd, tvPhoneTabPwd, tvPhoneUnbound;
    private LinearLayout llPasswordEditor;
    private EditText etTelTabPwd, etSmsCodeTabPwd, etNewPwdTabPwd;
    private Button btnGetSmsCodeTabPwd, btnNewPwdConfirm;
    private TextView tvAccountTabPhone, tvPhoneBindingTabOnlineService;
    private LinearLayout llPhoneBindingEditor, llPhoneBoundInfo;
    private EditText etTelTabPhone, etSmsCodeTabPhone;
    private Button btnGetSmsCodeTabPhone, btnBindPhoneSubmit;
    private TextView tvTelTabPhoneBound, tvAccountTabPhoneBound;

    private ImageView ivRealNameTabRedDot;
    private TextView tvInterimMeasuresForOnlineGames;
    /**
     * Created lazily by showToast, getSmsCode, updatePassword or bindPhone, then reused for every
     * message. Only one message shows at a time because each caller checks isShowing first.
     */
    private RyShowActionDialog tgShowActionDialog;

    private RyUserInfoDialog mRyUserInfoDialog;
    private RyBandingPhoneDialog mRyBandingPhoneDialog;


    /**
     * Each tab TextView pairs with one content view below. Selecting a tab paints it
     * TAB_SELECTED_COLOR, paints the other six TAB_UNSELECTED_COLOR, shows its view and sets the
     * other six views to GONE.
     */
    private TextView tabRedPacketBenefits,tabAccountManagement, tabRealNameVerify, tabPasswordManagement, tabPhoneBinding, tabOfficialGroup, tabOfficialAccount;
    private ScrollView viewAccountManagement, viewRealNameVerify, viewPasswordManagement, viewPhoneBinding;
    private ScrollView viewRedPacketBenefits;
    /**
     * Loaded once in initWebViewSetting. Selecting their tabs only changes visibility, so the
     * pages are never reloaded while the dialog exists.
     */
    private WebView viewOfficialGroup, viewOfficialAccount;
    private ImageView ivRedPacketLandingPage;
    /**
     * Container whose measured width sets the height of the red-packet landing image in
     * initViewRedPacketBenefitsEvent.
     */
    private FrameLayout frlTabDetail;

    /**
     * Filled by getRedPacketBenefitsInfo. isJoinBenefitActivity decides whether a click on the
     * landing image opens the benefit page or first calls joinBenefit.
     */
    private boolean isWeChatCashOut = true, isBenefitRealName = false, isJoinBenefitActivity = false;
    /**
     * benefitActivityId stays 0 until a successful benefits response arrives, and 0 makes the
     * landing-image click do nothing. benefitType starts at -1 until a response sets it.
     */
    private int benefitActivityId, benefitType = -1;
    private double benefitsBalance, benefitSurplusMoney;
    private String introductionContent, benefitOfficialAccount;
    /**
     * The alpha byte is 00, so an unselected tab is fully transparent and shows whatever lies
     * behind it.
     */
    private int TAB_UNSELECTED_COLOR = Color.parseColor("#00000000");
    private int TAB_SELECTED_COLOR = Color.parseColor("#EfD499");

    private int CLICKABLE_COLOR = Color.parseColor("#D69400");
    private int UNCLICKABLE_COLOR = Color.parseColor("#B4B4B4");

    /**
     * Only stores the collaborators. No view work happens until onCreate, which Dialog runs on the
     * first show().
     */
    public RyUserCenterDialog(Context context, RequestManager requestManager, TgPlatFormListener loginlistener, InitBeanmayi init, RealNameSingleListener realNameSingleListener) {
        super(context);
        this.mContext = context;
        this.requestManager = requestManager;
        this.loginlistener = loginlistener;
        this.init = init;
        this.realNameSingleListener = realNameSingleListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getContext().setTheme(OutilTool.getIdByName("ry_style_dialog", "style", mContext));
        // The layout and every view id are found by name through OutilTool.getIdByName, not
        // through generated R constants.
        rootView = View.inflate(mContext, OutilTool.getIdByName("ry_landport_user_center_dialog", "layout", mContext), null);
        setContentView(rootView);
        // A transparent window background means only the inflated layout's own drawing is visible
        // around the content.
        this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // initView must run first, because the three init methods after it attach listeners to the
        // fields it fills.
        initView();
        initTabEvent();
        initViewAccountManagementEvent();
        initEvent();
    }

    /**
     * Resolves every view field by resource name. It is called once from onCreate, before any
     * listener setup or tab switch uses these fields.
     */
    private void initView() {
        tabAccountManagement = rootView.findViewById(OutilTool.getIdByName("tab_account_management", "id", mContext));
        tabRealNameVerify = rootView.findViewById(OutilTool.getIdByName("tab_real_name_verify", "id", mContext));
        tabPasswordManagement = rootView.findViewById(OutilTool.getIdByName("tab_password_management", "id", mContext));
        tabPhoneBinding = rootView.findViewById(OutilTool.getIdByName("tab_phone_binding", "id", mContext));
        tabOfficialGroup = rootView.findViewById(OutilTool.getIdByName("tab_official_group", "id", mContext));
        tabOfficialAccount = rootView.findViewById(OutilTool.getIdByName("tab_official_account", "id", mContext));
        tabRedPacketBenefits = rootView.findViewById(OutilTool.getIdByName("tab_red_packet_benefits", "id", mContext));
        ivRealNameTabRedDot = rootView.findViewById(OutilTool.getIdByName("iv_real_name_tab_red_dot", "id", mContext));
        viewRedPacketBenefits = rootView.findViewById(OutilTool.getIdByName("view_red_packet_benefits", "id", mContext));
        viewAccountManagement = rootView.findViewById(OutilTool.getIdByName("view_account_management", "id", mContext));
        viewRealNameVerify = rootView.findViewById(OutilTool.getIdByName("view_real_name_verify", "id", mContext));
        viewPasswordManagement = rootView.findViewById(OutilTool.getIdByName("view_password_management", "id", mContext));
        viewPhoneBinding = rootView.findViewById(OutilTool.getIdByName("view_phone_binding", "id", mContext));
        viewOfficialGroup = rootView.findViewById(OutilTool.getIdByName("view_official_group", "id", mContext));
        viewOfficialAccount = rootView.findViewById(OutilTool.getIdByName("view_official_account", "id", mContext));
        // Runs as soon as the two WebViews are found. It needs only those two fields and init, and
        // it starts both page loads here.
        initWebViewSetting();
        llClientService = (LinearLayout) rootView.findViewById(OutilTool.getIdByName("ll_user_client_service", "id", mContext));
        llGift = (LinearLayout) rootView.findViewById(OutilTool.getIdByName("ll_user_gift", "id", mContext));
        llShare = (LinearLayout) rootView.findViewById(OutilTool.getIdByName("ll_user_share", "id", mContext));
        llMsg = (LinearLayout) rootView.findViewById(OutilTool.getIdByName("ll_user_game_msg", "id", mContext));
        llComplain = (LinearLayout) rootView.findViewById(OutilTool.getIdByName("ll_user_complain", "id", mContext));
        ivBack = (ImageView) rootView.findViewById(OutilTool.getIdByName("iv_back", "id", mContext));
        ivClose = (ImageView) rootView.findViewById(OutilTool.getIdByName("iv_close", "id", mContext));
        ivHeadImg = (ImageView) rootView.findViewById(OutilTool.getIdByName("iv_head_img", "id", mContext));
        ivChangeAccount = (ImageView) rootView.findViewById(OutilTool.getIdByName("iv_user_change_account", "id", mContext));
        tvPhone = (TextView) rootView.findViewById(OutilTool.getIdByName("tv_user_phone", "id", mContext));
        tvAccount = (TextView) rootView.findViewById(OutilTool.getIdByName("tv_user_account", "id", mContext));
        tvUID = (TextView) rootView.findViewById(OutilTool.getIdByName("tv_user_uid", "id", mContext));
        tvUnreadCount = (TextView) rootView.findViewById(OutilTool.getIdByName("tv_msg_count", "id", mContext));
        tvRealName = (TextView) rootView.findViewById(OutilTool.getIdByName("tv_real_name", "id", mContext));
        tvMarquee = (TextView) rootView.findViewById(OutilTool.getIdByName("tv_marquee_announcement", "id", mContext));
        ivMessageUnreadRedDot = (ImageView) rootView.findViewById(OutilTool.getIdByName("iv_message_unread_red_dot", "id", mContext));
        ivComplainUnreadRedDot = (ImageView) rootView.findViewById(OutilTool.getIdByName("iv_complain_unread_red_dot", "id", mContext));
        tvInterimMeasuresForOnlineGames = rootView.findViewById(OutilTool.getIdByName("tv_interim_measures_for_online_games", "id", mContext));

        //RealNameTab
        llRealNameEditor = rootView.findViewById(OutilTool.getIdByName("ll_real_name_editor", "id", mContext));
        llRealNameVerifiedInfo = rootView.findViewById(OutilTool.getIdByName("ll_real_name_verified_info", "id", mContext));
        tvAccountTabRealName = rootView.findViewById(OutilTool.getIdByName("tv_account_tab_real_name", "id", mContext));
        tvNameTabRealName = rootView.findViewById(OutilTool.getIdByName("tv_name_tab_real_name", "id", mContext));
        tvIdCardTabRealName = rootView.findViewById(OutilTool.getIdByName("tv_id_card_tab_real_name", "id", mContext));
        tvRealNameTabAccount = rootView.findViewById(OutilTool.getIdByName("tv_real_name_tab_account", "id", mContext));
        btnRealNameSubmit = rootView.findViewById(OutilTool.getIdByName("btn_real_name_submit", "id", mContext));
        etUserName = rootView.findViewById(OutilTool.getIdByName("et_user_name", "id", mContext));
        etUserIdCard = rootView.findViewById(OutilTool.getIdByName("et_user_id_card", "id", mContext));
        tvRealNameTabOnlineService = rootView.findViewById(OutilTool.getIdByName("tv_real_name_tab_online_service", "id", mContext));

        //RedPacketBenefitsTab
        ivRedPacketLandingPage = rootView.findViewById(OutilTool.getIdByName("red_packet_landing_image", "id", mContext));
        frlTabDetail = rootView.findViewById(OutilTool.getIdByName("frl_tab_detail", "id", mContext));

        //AccountPasswordTab
        tvAccountTabPwd = rootView.findViewById(OutilTool.getIdByName("tv_account_tab_pwd", "id", mContext));
        tvPhoneTabPwd = rootView.findViewById(OutilTool.getIdByName("tv_phone_tab_pwd", "id", mContext));
        tvPhoneUnbound = rootView.findViewById(OutilTool.getIdByName("tv_phone_unbound", "id", mContext));
        llPasswordEditor = rootView.findViewById(OutilTool.getIdByName("ll_password_editor", "id", mContext));
        etTelTabPwd = rootView.findViewById(OutilTool.getIdByName("et_tel_tab_pwd", "id", mContext));
        etSmsCodeTabPwd = rootView.findViewById(OutilTool.getIdByName("et_sms_code_tab_pwd", "id", mContext));
        btnGetSmsCodeTabPwd = rootView.findViewById(OutilTool.getIdByName("btn_get_sms_code_tab_pwd", "id", mContext));
        etNewPwdTabPwd = rootView.findViewById(OutilTool.getIdByName("et_new_pwd_tab_pwd", "id", mContext));
        btnNewPwdConfirm = rootView.findViewById(OutilTool.getIdByName("btn_new_pwd_confirm", "id", mContext));
        tvBindPhoneTabPwd = rootView.findViewById(OutilTool.getIdByName("tv_bind_phone_tab_pwd", "id", mContext));

        //PhoneBindingTab
        tvAccountTabPhone = rootView.findViewById(OutilTool.getIdByName("tv_account_tab_phone", "id", mContext));
        llPhoneBindingEditor = rootView.findViewById(OutilTool.getIdByName("ll_phone_binding_editor", "id", mContext));
        etTelTabPhone = rootView.findViewById(OutilTool.getIdByName("et_tel_tab_phone", "id", mContext));
        etSmsCodeTabPhone = rootView.findViewById(OutilTool.getIdByName("et_sms_code_tab_phone", "id", mContext));
        btnGetSmsCodeTabPhone = rootView.findViewById(OutilTool.getIdByName("btn_get_sms_code_tab_phone", "id", mContext));
        btnBindPhoneSubmit = rootView.findViewById(OutilTool.getIdByName("btn_bind_phone_submit", "id", mContext));
        llPhoneBoundInfo = rootView.findViewById(OutilTool.getIdByName("ll_phone_bound_info", "id", mContext));
        tvAccountTabPhoneBound = rootView.findViewById(OutilTool.getIdByName("tv_account_tab_phone_bound", "id", mContext));
        tvTelTabPhoneBound = rootView.findViewById(OutilTool.getIdByName("tv_tel_tab_phone_bound", "id", mContext));
        tvPhoneBindingTabOnlineService = rootView.findViewById(OutilTool.getIdByName("tv_phone_binding_tab_online_service", "id", mContext));

        // The red-packet tab is made visible only when RedPacketBenefitsData says the entrance is
        // open. Otherwise it keeps the visibility the layout gives it.
        if (RedPacketBenefitsData.getInstance().isEntranceOpen()) {
            tabRedPacketBenefits.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Configures both WebViews the same way: JavaScript on, zoom, wide viewport with overview mode
     * and single-column layout. Setting a plain WebViewClient keeps link navigation inside the
     * WebView. The WebScriptInterface is exposed as "android", so page script can call
     * android.copyText(text).
     */
    private void initWebViewSetting() {
        viewOfficialGroup.getSettings().setJavaScriptEnabled(true);
        viewOfficialGroup.getSettings().setSupportZoom(true);
        viewOfficialGroup.getSettings().setBuiltInZoomControls(true);
        viewOfficialGroup.getSettings().setUseWideViewPort(true);
        viewOfficialGroup.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        viewOfficialGroup.getSettings().setLoadWithOverviewMode(true);
        viewOfficialGroup.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        viewOfficialGroup.setWebViewClient(new WebViewClient());
        viewOfficialGroup.setWebChromeClient(new WebChromeClient());
        viewOfficialGroup.addJavascriptInterface(new WebScriptInterface(), "android");

        viewOfficialAccount.getSettings().setJavaScriptEnabled(true);
        viewOfficialAccount.getSettings().setSupportZoom(true);
        viewOfficialAccount.getSettings().setBuiltInZoomControls(true);
        viewOfficialAccount.getSettings().setUseWideViewPort(true);
        viewOfficialAccount.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        viewOfficialAccount.getSettings().setLoadWithOverviewMode(true);
        viewOfficialAccount.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        viewOfficialAccount.setWebViewClient(new WebViewClient());
        viewOfficialAccount.setWebChromeClient(new WebChromeClient());
        viewOfficialAccount.addJavascriptInterface(new WebScriptInterface(), "android");
        // The query string takes the uid, token, aid, channel, platform, pkid and game id from
        // LoginInfomayi, the device id from OutilInfo, and the appid from init, with osid fixed at
        // 1. The page is loaded here once, so it carries the session values that were current when
        // onCreate ran.
        String webViewGroupUrl = OutilString.WEBVIEW_GAME_GROUP_URL + "?uid=" + LoginInfomayi.zhognshangUid
                + "&token=" + LoginInfomayi.zhognshangToken + "&aid=" + LoginInfomayi.getAid()
                + "&cid=" + LoginInfomayi.channel + "&pid=" + LoginInfomayi.plamId
                + "&pkid=" + LoginInfomayi.getPkid() + "&did=" + new OutilInfo().getZsandroidid(mContext)
                + "&gid=" + LoginInfomayi.gameId + "&appid=" + init.getAppid() + "&osid=1";
        viewOfficialGroup.loadUrl(webViewGroupUrl);
        BaseZHwanCore.sendLog(webViewGroupUrl);
        // Built the same way as the group URL, but on a different base address.
        String webViewWeChatAccountUrl = OutilString.WEBVIEW_WECHAT_ACCOUNT_URL + "?uid=" + LoginInfomayi.zhognshangUid
                + "&token=" + LoginInfomayi.zhognshangToken + "&aid=" + LoginInfomayi.getAid()
                + "&cid=" + LoginInfomayi.channel + "&pid=" + LoginInfomayi.plamId
                + "&pkid=" + LoginInfomayi.getPkid() + "&did=" + new OutilInfo().getZsandroidid(mContext)
                + "&gid=" + LoginInfomayi.gameId + "&appid=" + init.getAppid() + "&osid=1";
        viewOfficialAccount.loadUrl(webViewWeChatAccountUrl);
        BaseZHwanCore.sendLog(webViewWeChatAccountUrl);
    }

    /**
     * Wires the seven tabs. Four delegate to show*Tab helpers that other code reuses. The
     * password, official-group and official-account tabs repeat the same paint-and-hide sequence
     * inline.
     */
    private void initTabEvent() {
        tabAccountManagement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAccountManagementTab();
            }
        });

        tabRealNameVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRealNameVerifyTab(false);
            }
        });

        tabPasswordManagement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tabRedPacketBenefits.setBackgroundColor(TAB_UNSELECTED_COLOR);
                tabAccountManagement.setBackgroundColor(TAB_UNSELECTED_COLOR);
                tabRealNameVerify.setBackgroundColor(TAB_UNSELECTED_COLOR);
                tabPasswordManagement.setBackgroundColor(TAB_SELECTED_COLOR);
                tabPhoneBinding.setBackgroundColor(TAB_UNSELECTED_COLOR);
                tabOfficialGroup.setBackgroundColor(TAB_UNSELECTED_COLOR);
                tabOfficialAccount.setBackgroundColor(TAB_UNSELECTED_COLOR);

                viewRedPacketBenefits.setVisibility(View.GONE);
                viewAccountManagement.setVisibility(View.GONE);
                viewRealNameVerify.setVisibility(View.GONE);
                viewPasswordManagement.setVisibility(View.VISIBLE);
                viewPhoneBinding.setVisibility(View.GONE);
                viewOfficialAccount.setVisibility(View.GONE);
                viewOfficialGroup.setVisibility(View.GONE);

                // Runs again on every selection, so the panel re-reads "is_phone_bound" and shows
                // the editor or the unbound notice that matches the latest stored value.
                initViewPasswordManagementEvent();
            }
        });

        tabPhoneBinding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPhoneBindingTab();
            }
        });

        // Shows the already loaded group page. No reload happens.
        tabOfficialGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tabRedPacketBenefits.setBackgroundColor(TAB_UNSELECTED_COLOR);
                tabAccountManagement.setBackgroundColor(TAB_UNSELECTED_COLOR);
                tabRealNameVerify.setBackgroundColor(TAB_UNSELECTED_COLOR);
                tabPasswordManagement.setBackgroundColor(TAB_UNSELECTED_COLOR);
                tabPhoneBinding.setBackgroundColor(TAB_UNSELECTED_COLOR);
                tabOfficialGroup.setBackgroundColor(TAB_SELECTED_COLOR);
                tabOfficialAccount.setBackgroundColor(TAB_UNSELECTED_COLOR);

                viewRedPacketBenefits.setVisibility(View.GONE);
                viewAccountManagement.setVisibility(View.GONE);
                viewRealNameVerify.setVisibility(View.GONE);
                viewPasswordManagement.setVisibility(View.GONE);
                viewPhoneBinding.setVisibility(View.GONE);
                viewOfficialGroup.setVisibility(View.VISIBLE);
                viewOfficialAccount.setVisibility(View.GONE);
            }
        });

        tabOfficialAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tabRedPacketBenefits.setBackgroundColor(TAB_UNSELECTED_COLOR);
                tabAccountManagement.setBackgroundColor(TAB_UNSELECTED_COLOR);
                tabRealNameVerify.setBackgroundColor(TAB_UNSELECTED_COLOR);
                tabPasswordManagement.setBackgroundColor(TAB_UNSELECTED_COLOR);
                tabPhoneBinding.setBackgroundColor(TAB_UNSELECTED_COLOR);
                tabOfficialGroup.setBackgroundColor(TAB_UNSELECTED_COLOR);
                tabOfficialAccount.setBackgroundColor(TAB_SELECTED_COLOR);

                viewRedPacketBenefits.setVisibility(View.GONE);
                viewAccountManagement.setVisibility(View.GONE);
                viewRealNameVerify.setVisibility(View.GONE);
                viewPasswordManagement.setVisibility(View.GONE);
                viewPhoneBinding.setVisibility(View.GONE);
                viewOfficialAccount.setVisibility(View.VISIBLE);
                viewOfficialGroup.setVisibility(View.GONE);
            }
        });

        tabRedPacketBenefits.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRedPacketBenefitsTab();
            }
        });
    }

    /**
     * Selecting this tab registers a new layout listener and re-fetches benefit info each time, so
     * the landing image click follows the latest server state.
     */
    private void showRedPacketBenefitsTab() {
        tabRedPacketBenefits.setBackgroundColor(TAB_SELECTED_COLOR);
        tabAccountManagement.setBackgroundColor(TAB_UNSELECTED_COLOR);
        tabRealNameVerify.setBackgroundColor(TAB_UNSELECTED_COLOR);
        tabPasswordManagement.setBackgroundColor(TAB_UNSELECTED_COLOR);
        tabPhoneBinding.setBackgroundColor(TAB_UNSELECTED_COLOR);
        tabOfficialGroup.setBackgroundColor(TAB_UNSELECTED_COLOR);
        tabOfficialAccount.setBackgroundColor(TAB_UNSELECTED_COLOR);

        viewRedPacketBenefits.setVisibility(View.VISIBLE);
        viewAccountManagement.setVisibility(View.GONE);
        viewRealNameVerify.setVisibility(View.GONE);
        viewPasswordManagement.setVisibility(View.GONE);
        viewPhoneBinding.setVisibility(View.GONE);
        viewOfficialAccount.setVisibility(View.GONE);
        viewOfficialGroup.setVisibility(View.GONE);

        initViewRedPacketBenefitsEvent();
    }

    /**
     * initViewPhoneBindingEvent re-reads "is_phone_bound" on every call, so a bind done elsewhere
     * in this dialog is reflected when the tab is chosen again.
     */
    private void showPhoneBindingTab() {
        tabRedPacketBenefits.setBackgroundColor(TAB_UNSELECTED_COLOR);
        tabAccountManagement.setBackgroundColor(TAB_UNSELECTED_COLOR);
        tabRealNameVerify.setBackgroundColor(TAB_UNSELECTED_COLOR);
        tabPasswordManagement.setBackgroundColor(TAB_UNSELECTED_COLOR);
        tabPhoneBinding.setBackgroundColor(TAB_SELECTED_COLOR);
        tabOfficialGroup.setBackgroundColor(TAB_UNSELECTED_COLOR);
        tabOfficialAccount.setBackgroundColor(TAB_UNSELECTED_COLOR);

        viewRedPacketBenefits.setVisibility(View.GONE);
        viewAccountManagement.setVisibility(View.GONE);
        viewRealNameVerify.setVisibility(View.GONE);
        viewPasswordManagement.setVisibility(View.GONE);
        viewPhoneBinding.setVisibility(View.VISIBLE);
        viewOfficialAccount.setVisibility(View.GONE);
        viewOfficialGroup.setVisibility(View.GONE);

        initViewPhoneBindingEvent();
    }

    /**
     * When isRedPacketBenefitsEntry is true, the editor panel opens no matter what certification
     * is stored. When false, the stored "age_certification" decides which panel shows.
     */
    private void showRealNameVerifyTab(boolean isRedPacketBenefitsEntry) {
        tabRedPacketBenefits.setBackgroundColor(TAB_UNSELECTED_COLOR);
        tabAccountManagement.setBackgroundColor(TAB_UNSELECTED_COLOR);
        tabRealNameVerify.setBackgroundColor(TAB_SELECTED_COLOR);
        tabPasswordManagement.setBackgroundColor(TAB_UNSELECTED_COLOR);
        tabPhoneBinding.setBackgroundColor(TAB_UNSELECTED_COLOR);
        tabOfficialGroup.setBackgroundColor(TAB_UNSELECTED_COLOR);
        tabOfficialAccount.setBackgroundColor(TAB_UNSELECTED_COLOR);

        viewRedPacketBenefits.setVisibility(View.GONE);
        viewAccountManagement.setVisibility(View.GONE);
        viewRealNameVerify.setVisibility(View.VISIBLE);
        viewPasswordManagement.setVisibility(View.GONE);
        viewPhoneBinding.setVisibility(View.GONE);
        viewOfficialAccount.setVisibility(View.GONE);
        viewOfficialGroup.setVisibility(View.GONE);

        // Must come after the visibility changes above, because initViewRealNameVerifyEvent only
        // switches its panels when viewRealNameVerify is already VISIBLE.
        initViewRealNameVerifyEvent(isRedPacketBenefitsEntry);
    }

    /**
     * Besides the usual tab switch, this scrolls the account view back to the top, so each return
     * to this tab starts from the top.
     */
    private void showAccountManagementTab() {
        tabRedPacketBenefits.setBackgroundColor(TAB_UNSELECTED_COLOR);
        tabAccountManagement.setBackgroundColor(TAB_SELECTED_COLOR);
        tabRealNameVerify.setBackgroundColor(TAB_UNSELECTED_COLOR);
        tabPasswordManagement.setBackgroundColor(TAB_UNSELECTED_COLOR);
        tabPhoneBinding.setBackgroundColor(TAB_UNSELECTED_COLOR);
        tabOfficialGroup.setBackgroundColor(TAB_UNSELECTED_COLOR);
        tabOfficialAccount.setBackgroundColor(TAB_UNSELECTED_COLOR);

        viewRedPacketBenefits.setVisibility(View.GONE);
        viewAccountManagement.setVisibility(View.VISIBLE);
        viewRealNameVerify.setVisibility(View.GONE);
        viewPasswordManagement.setVisibility(View.GONE);
        viewPhoneBinding.setVisibility(View.GONE);
        viewOfficialAccount.setVisibility(View.GONE);
        viewOfficialGroup.setVisibility(View.GONE);

        viewAccountManagement.fullScroll(ScrollView.FOCUS_UP);
    }

    /**
     * Registers a one-shot layout listener that sizes the landing image from the container width,
     * starts the benefits fetch and replaces the image's click listener. It runs on every
     * selection of the benefits tab.
     */
    private void initViewRedPacketBenefitsEvent() {
        frlTabDetail.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself on its first layout pass, so each registration sizes
                // the image once. removeOnGlobalLayoutListener exists from API 16, and older
                // devices use the deprecated removeGlobalOnLayoutListener name.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    frlTabDetail.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    frlTabDetail.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                int width = frlTabDetail.getWidth();
                ViewGroup.LayoutParams ps = ivRedPacketLandingPage.getLayoutParams();
                // Integer division runs before the multiply, so the height is a rounded-down 9/11
                // of the width. For example, a width of 1000 gives 1000 / 11 = 90, and 90 * 9 =
                // 810, not 818.
                ps.height = (width / 11) * 9;
                ivRedPacketLandingPage.setLayoutParams(ps);
            }
        });

        // The fetch is asynchronous. Until it answers, benefitActivityId stays 0 and a click does
        // nothing.
        getRedPacketBenefitsInfo();

        // Three cases on click: already joined opens the benefit page; not joined with a known
        // activity id calls joinBenefit; an id still at 0 does nothing.
        ivRedPacketLandingPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isJoinBenefitActivity) {
                    // Same page as after a successful join, but this URL is built without the
                    // sdkver parameter. Server, pkid and roleid come from ZsPlatform.init, not
                    // from the init field.
                    String url = OutilString.RED_PACKET_BENEFIT_WEB + "?uid=" + LoginInfomayi.zhognshangUid + "&server=" + ZsPlatform.init.getServer()
                            + "&gid=" + LoginInfomayi.gameId + "&pkid=" + ZsPlatform.init.getPkid() + "&token=" + LoginInfomayi.zhognshangToken
                            + "&roleid=" + ZsPlatform.init.getRoleid() + "&osid=1";

                    RyHalfScreenWebDialog dialog = new RyHalfScreenWebDialog(mContext, url, requestManager);
                    dialog.show();
                    // This dialog is dismissed after the half-screen dialog is shown, so the
                    // benefit page takes its place. The dismiss override also clears the typed
                    // inputs.
                    dismiss();
                } else if (benefitActivityId != 0) {
                    joinBenefit(benefitActivityId);
                }
            }
        });
    }

    /**
     * Copies the server's benefit activity into the fields that the landing-image click and
     * alipayCashOut read. A false status, an error or a timeout leaves those fields as they were.
     */
    private void getRedPacketBenefitsInfo() {
        requestManager.getRedPacketBenefitsInfo(new RequestCallBack() {
            @Override
            public void onRequestSuccess(String content) {
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    if (jsonObject.optBoolean("status")) {
                        JSONObject infoObject = jsonObject.optJSONObject("info");
                        benefitActivityId = infoObject.optInt("id");
                        String activityStartTime = infoObject.optString("start_time");
                        String activityEndTime = infoObject.optString("end_time");
                        int activityStatus = infoObject.optInt("status");
                        String activityDescription = infoObject.optString("name");
                        // Only an is_join value of exactly 1 counts as joined. A missing key gives
                        // 0, which means not joined.
                        isJoinBenefitActivity = infoObject.optInt("is_join") == 1;
                        double activityTotalMoney = infoObject.optDouble("total_money");
                        benefitsBalance = infoObject.optDouble("surplus_money");
                        benefitSurplusMoney = infoObject.optDouble("surplus_no_money");
                        benefitType = infoObject.optInt("type");
                        // Overwritten on every successful response. A missing is_wechat key reads
                        // as 0 and turns it false, even though the field starts as true.
                        isWeChatCashOut = infoObject.optInt("is_wechat") == 1;
                        JSONArray levelDataArray = infoObject.optJSONArray("level_data");
                        JSONArray payDataArray = infoObject.optJSONArray("pay_data");
                        benefitOfficialAccount = infoObject.optString("num");
                        String tips = infoObject.optString("tips");
                        // A non-empty tips text is shown at most once while the
                        // RedPacketBenefitsData flag stays set, because the flag is raised as soon
                        // as the tip is shown.
                        if(!TextUtils.isEmpty(tips) && !RedPacketBenefitsData.getInstance().hasBenefitTipsShown()) {
                            showToast(tips);
                            RedPacketBenefitsData.getInstance().setHasBenefitTipsShown(true);
                        }

                        isBenefitRealName = infoObject.optBoolean("is_realname");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestError(String errorMsg) {

            }

            @Override
            public void onRequestTimeout(String errorMsg) {

            }
        });
    }

    /**
     * The parameter shadows the field of the same name. On a true status it opens the benefit
     * page, including sdkver, and dismisses this dialog. Otherwise it shows the server's info
     * text.
     */
    private void joinBenefit(int benefitActivityId) {
        requestManager.joinBenefit(benefitActivityId, new RequestCallBack() {
            @Override
            public void onRequestSuccess(String content) {
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    boolean status = jsonObject.optBoolean("status");
                    if (status) {
                        String url = OutilString.RED_PACKET_BENEFIT_WEB + "?uid=" + LoginInfomayi.zhognshangUid + "&server=" + ZsPlatform.init.getServer()
                                + "&gid=" + LoginInfomayi.gameId + "&pkid=" + ZsPlatform.init.getPkid() + "&token=" + LoginInfomayi.zhognshangToken
                                + "&roleid=" + ZsPlatform.init.getRoleid() + "&sdkver=" + ZsPlatform.init.getversion() + "&osid=1";
                        RyHalfScreenWebDialog dialog = new RyHalfScreenWebDialog(mContext, url, requestManager);
                        dialog.show();
                        dismiss();
                    } else {
                        String info = jsonObject.optString("info");
                        showToast(info);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestError(String errorMsg) {
                showToast("网络错误");
            }

            @Override
            public void onRequestTimeout(String errorMsg) {
                showToast("网络超时");
            }
        });
    }

    /**
     * Asks the server for the user's payout account. A true status opens RyBenefitsCashOutDialog
     * with the current benefitsBalance and benefitActivityId, both taken from the last
     * getRedPacketBenefitsInfo response. Otherwise it opens RyAlipayAccountDialog. Errors and
     * timeouts show nothing.
     */
    private void alipayCashOut() {
        requestManager.getAlipayAccount(new RequestCallBack() {
            @Override
            public void onRequestSuccess(String content) {
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    boolean status = jsonObject.optBoolean("status");
                    if (status) {
                        RyBenefitsCashOutDialog dialog = new RyBenefitsCashOutDialog(mContext, requestManager, benefitsBalance, benefitActivityId);
                        dialog.show();
                    } else {
                        RyAlipayAccountDialog dialog = new RyAlipayAccountDialog(mContext, requestManager);
                        dialog.show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestError(String errorMsg) {

            }

            @Override
            public void onRequestTimeout(String errorMsg) {

            }
        });
    }

    /**
     * Lets the real-name and phone values on the account tab act as shortcuts to their tabs.
     * getUserInfo later turns their clickability off once the value is known, so these links only
     * respond while the item is still missing.
     */
    private void initViewAccountManagementEvent() {
        tvRealName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showRealNameVerifyTab(false);
            }
        });

        tvPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPhoneBindingTab();
            }
        });
    }

    /**
     * Picks the editor or the verified-info panel, then fills the static texts and resets the
     * click listeners. Called on every selection of the real-name tab.
     */
    private void initViewRealNameVerifyEvent(boolean isRedPacketBenefitsEntry) {
        if (viewRealNameVerify.getVisibility() == View.VISIBLE) {
            if (isRedPacketBenefitsEntry) {
                llRealNameEditor.setVisibility(View.VISIBLE);
                llRealNameVerifiedInfo.setVisibility(View.GONE);
            } else {
                // The default is AGE_ADULT, so a user with no stored "age_certification" sees the
                // verified-info panel. Only an explicit AGE_UNAUTHORIZED opens the editor.
                int ageCertification = mContext.getSharedPreferences("game_time_data_" + LoginInfomayi.zhognshangUid, Context.MODE_PRIVATE).getInt("age_certification", GameTimeStatisticUtil.AGE_ADULT);
                Log.v("===zss===", "UID: " + LoginInfomayi.zhognshangUid + ", ageCertification: " + ageCertification);
                if (ageCertification == GameTimeStatisticUtil.AGE_UNAUTHORIZED) {
                    llRealNameEditor.setVisibility(View.VISIBLE);
                    llRealNameVerifiedInfo.setVisibility(View.GONE);
                } else {
                    llRealNameEditor.setVisibility(View.GONE);
                    llRealNameVerifiedInfo.setVisibility(View.VISIBLE);
                }
            }
            tvAccountTabRealName.setText(LoginInfomayi.zhognshangAccount);
        }

        // Html.fromHtml turns the underline markup into styled text so the notice reads as a link.
        // The whole TextView is the click target that opens the notice page.
        String interimMeasuresForOnlineGames = "按照国家新闻出版署发布的<u><span style='color:#0070c0'>《关于防止未成年人沉迷网络游戏的通知》</span></u>实行网络游戏账号实名注册制度，请登记本人实名信息。";
        tvInterimMeasuresForOnlineGames.setText(Html.fromHtml(interimMeasuresForOnlineGames));
        tvInterimMeasuresForOnlineGames.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RyWebViewDialog dialog = new RyWebViewDialog(mContext);
                // The action parameter is appended after the fixed query in openWebView and
                // selects which page the server returns.
                openWebView(dialog, "&ac=WalnMethod", "关于防止未成年人沉迷网络游戏的通知");
            }
        });
        // Filled on every call, whether or not the tab is visible, unlike the account text set
        // above, which is only filled while the tab is shown.
        tvRealNameTabAccount.setText("当前认证账号：" + LoginInfomayi.zhognshangAccount);
        btnRealNameSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                realName();
            }
        });

        String realNameEditorServiceText = "温馨提示：实名信息认证后不可修改，如有疑问请联系【<u><span style='color:#0070c0'>在线客服</span></u>】";
        tvRealNameTabOnlineService.setText(Html.fromHtml(realNameEditorServiceText));
        tvRealNameTabOnlineService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RyWebViewDialog dialog = new RyWebViewDialog(mContext);
                openWebView(dialog, "&ac=CustomSevice", "客服中心");
            }
        });
    }

    /**
     * Fills the account, decorates the bind-phone link and then shows either the reset editor or
     * the unbound notice, depending on the stored "is_phone_bound".
     */
    private void initViewPasswordManagementEvent() {
        tvAccountTabPwd.setText(LoginInfomayi.zhognshangAccount);

        Drawable drawable = mContext.getResources().getDrawable(OutilTool.
                getIdByName("ry_ry_login_phone", "drawable", mContext));
        // setCompoundDrawables draws using the bounds already set on the drawable. Without these
        // 64 x 64 pixel bounds the icon would have empty bounds and not appear.
        drawable.setBounds(0, 0, 64, 64);

        tvBindPhoneTabPwd.setCompoundDrawables(drawable, null, null, null);
        tvBindPhoneTabPwd.setText(Html.fromHtml("<u><span style='color:#D69400'> 绑定手机 </span></u>"));
        tvBindPhoneTabPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPhoneBindingTab();
            }
        });

        // Defaults to true, so until getUserInfo has stored a value for this uid, the reset editor
        // is shown.
        boolean isPhoneBound = mContext.getSharedPreferences("game_time_data_" + LoginInfomayi.zhognshangUid, Context.MODE_PRIVATE).getBoolean("is_phone_bound", true);
        if (isPhoneBound) {
            llPasswordEditor.setVisibility(View.VISIBLE);
            tvPhoneUnbound.setVisibility(View.GONE);
            tvBindPhoneTabPwd.setVisibility(View.GONE);

            // The SMS and confirm listeners are only attached in the bound case. In the unbound
            // case the editor holding those buttons is GONE.
            btnGetSmsCodeTabPwd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Uses the number typed in this tab, not the phone stored for the account. The
                    // "update_password" type tells getSmsCode which button to count down.
                    String tel = etTelTabPwd.getText().toString().trim();
                    getSmsCode(tel, "update_password");
                }
            });

            btnNewPwdConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String tel = etTelTabPwd.getText().toString().trim();
                    String smsCode = etSmsCodeTabPwd.getText().toString().trim();
                    String newPassword = etNewPwdTabPwd.getText().toString().trim();

                    updatePassword(tel, smsCode, newPassword);
                }
            });
        } else {
            llPasswordEditor.setVisibility(View.GONE);
            tvPhoneUnbound.setVisibility(View.VISIBLE);
            tvBindPhoneTabPwd.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the binding editor or the bound-info panel from the stored "is_phone_bound", with the
     * same default of true as the password tab. Unlike the password tab, its buttons are wired in
     * both cases.
     */
    private void initViewPhoneBindingEvent() {
        tvAccountTabPhone.setText(LoginInfomayi.zhognshangAccount);
        tvAccountTabPhoneBound.setText(LoginInfomayi.zhognshangAccount);

        boolean isPhoneBound = mContext.getSharedPreferences("game_time_data_" + LoginInfomayi.zhognshangUid, Context.MODE_PRIVATE).getBoolean("is_phone_bound", true);
        if (isPhoneBound) {
            llPhoneBindingEditor.setVisibility(View.GONE);
            llPhoneBoundInfo.setVisibility(View.VISIBLE);
        } else {
            llPhoneBindingEditor.setVisibility(View.VISIBLE);
            llPhoneBoundInfo.setVisibility(View.GONE);
        }

        btnGetSmsCodeTabPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String tel = etTelTabPhone.getText().toString().trim();
                // The "update_phone" type makes getSmsCode count down this tab's button. Any type
                // other than "update_password" takes that branch.
                getSmsCode(tel, "update_phone");
            }
        });

        btnBindPhoneSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String tel = etTelTabPhone.getText().toString().trim();
                String smsCode = etSmsCodeTabPhone.getText().toString().trim();

                bindPhone(tel, smsCode);
            }
        });

        // The br tags split the notice into three lines once Html.fromHtml renders it.
        String phoneBindingServiceText = "温馨提示：<br/> ① 每个手机号只能绑定一个账号 <br/> ② 如需解绑手机号请联系【<u><span style='color:#0070c0'>游戏客服</span></u>】";
        tvPhoneBindingTabOnlineService.setText(Html.fromHtml(phoneBindingServiceText));
        tvPhoneBindingTabOnlineService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RyWebViewDialog dialog = new RyWebViewDialog(mContext);
                openWebView(dialog, "&ac=CustomSevice", "客服中心");
            }
        });
    }

    /**
     * Wires the header buttons and the account-tab entries. Most entries open a RyWebViewDialog
     * through openWebView with a different action parameter.
     */
    private void initEvent() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        ivChangeAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls ZSwanCore's zhuxiao with the context, then close() inherited from
                // RyComDialog, instead of this class's dismiss.
                ZSwanCore.getInstance().zhuxiao(mContext);
                close();
            }
        });
        llShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RyShareDialog ryShareDialog = new RyShareDialog(mContext);
                ryShareDialog.show();
            }
        });
        llMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This web dialog is given a result listener. Its onSuccess lowers the unread
                // count through upDateUnreadCount, and failures are ignored.
                RyWebViewDialog dialog = new RyWebViewDialog(mContext, new ZSResultListener() {
                    @Override
                    public void onSuccess(Bundle data) {
                        upDateUnreadCount();
                    }

                    @Override
                    public void onFailture(String msg) {
                    }
                });
                openWebView(dialog, "&ac=UserMessages", "消息中心");
            }
        });
        llClientService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RyWebViewDialog dialog = new RyWebViewDialog(mContext);
                openWebView(dialog, "&ac=CustomSevice", "客服中心");
            }
        });
        llGift.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RyWebViewDialog dialog = new RyWebViewDialog(mContext);
                openWebView(dialog, "&ac=Weal", "礼包");
            }
        });
        llComplain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RyWebViewDialog dialog = new RyWebViewDialog(mContext);
                openComplainWebView(dialog);
                // The complaint marker is hidden as soon as the page opens and is not checked
                // again until the next show() calls setComplainReplyRedDot.
                ivComplainUnreadRedDot.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Builds the common web address from the session uid and token plus init's ids, and appends
     * actionParam as-is, so it must start with "&". For example, "&ac=Weal" yields
     * "...&osid=1&ac=Weal". The URL is logged, handed to the dialog with its title and shown.
     */
    private void openWebView(RyWebViewDialog dialog, String actionParam, String title) {
        String url = OutilString.WebViewUrl;
        url += ("?uid=" + LoginInfomayi.zhognshangUid + "&token=" + LoginInfomayi.zhognshangToken
                + "&aid=" + init.getAdid() + "&cid=" + init.getchannel() + "&pid=" + init.getplatform()
                + "&pkid=" + init.getPkid() + "&did=" + new OutilInfo().getZsandroidid(mContext) + "&gid=" + init.getGameid()
                + "&appid=" + init.getAppid() + "&osid=1" + actionParam);
        BaseZHwanCore.sendLog(url);
        dialog.setWebUrl(url, title);
        dialog.show();
    }

    /**
     * Same query as openWebView but on COMPLAIN_WEB_VIEW_URL, with no action parameter and a fixed
     * title.
     */
    private void openComplainWebView(RyWebViewDialog dialog) {
        String url = OutilString.COMPLAIN_WEB_VIEW_URL + "?uid=" + LoginInfomayi.zhognshangUid + "&token=" + LoginInfomayi.zhognshangToken
                + "&aid=" + init.getAdid() + "&cid=" + init.getchannel() + "&pid=" + init.getplatform()
                + "&pkid=" + init.getPkid() + "&did=" + new OutilInfo().getZsandroidid(mContext) + "&gid=" + init.getGameid() + "&appid=" + init.getAppid() + "&osid=1";
        BaseZHwanCore.sendLog(url);
        dialog.setWebUrl(url, "投诉");
        dialog.show();
    }

    @Override
    public void show() {
        // Dialog runs onCreate from its first show(), so super.show() must come first. Otherwise
        // the view fields used by the calls below would still be null.
        super.show();
        getUserInfo();
        getMarqueeAnnouncement();
        // The unread count is the process-wide BaseZHwanCore.unreadCount. The marker is not
        // fetched from the server here.
        setUnreadCount(BaseZHwanCore.unreadCount);
        setComplainReplyRedDot();
        // The account tab is selected first. When the benefits entrance is open, the benefits tab
        // then replaces it as the starting tab.
        showAccountManagementTab();
        if (RedPacketBenefitsData.getInstance().isEntranceOpen()) {
            showRedPacketBenefitsTab();
        }
        // Closes a floating message toast if one is up and clears its flag, so it does not stay
        // above this dialog.
        if (MessageToastManager.getInstance().isMessageToastShowing) {
            MessageToastManager.getInstance().dismissFloatToast();
            MessageToastManager.getInstance().isMessageToastShowing = false;
        }
    }

    /**
     * Shows the account name at once, then fetches phone, id number and real name. It updates the
     * account, password, phone and real-name views and records whether a phone is bound.
     */
    private void getUserInfo() {
        tvUID.setText("账号:" + LoginInfomayi.zhognshangAccount);
        requestManager.getOneUserInfo(LoginInfomayi.zhognshangAccount, LoginInfomayi.zhognshangUid, LoginInfomayi.zhognshangToken, "", new RequestCallBack() {
            @Override
            public void onRequestSuccess(String content) {
                BaseZHwanCore.sendLog("个人信息：" + content);
                try {
                    JSONObject object = new JSONObject(content);
                    if (object.optBoolean("status")) {
                        JSONObject obj = new JSONObject(object.optString("info"));
                        String phone = obj.optString("phone");
                        String idCardNum = obj.optString("cardnum");
                        String realName = obj.optString("realname");
                        SharedPreferences preferences = mContext.getSharedPreferences("game_time_data_" + LoginInfomayi.zhognshangUid, Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferences.edit();
                        // Empty text and the literal "null" text both count as no phone, which
                        // covers a JSON null returned through optString.
                        if (phone != null && !"".equals(phone) && !"null".equals(phone)) {
                            tvPhone.setText(phone);
                            tvPhone.setClickable(false);
                            tvPhoneTabPwd.setText(phone);
                            tvTelTabPhoneBound.setText(phone);
                            editor.putBoolean("is_phone_bound", true);
                        } else {
                            tvPhone.setText("  绑定手机  ");
                            tvPhone.setClickable(true);
                            tvPhoneTabPwd.setText("未绑定");
                            editor.putBoolean("is_phone_bound", false);
                        }
                        // A known id number disables the shortcut and hides the real-name tab's
                        // red dot. A missing one re-enables the shortcut and shows the dot.
                        if (idCardNum != null && !idCardNum.equals("") && !idCardNum.equals("null")) {
                            tvRealName.setText(idCardNum);
                            tvRealName.setClickable(false);
                            tvIdCardTabRealName.setText(idCardNum);
                            ivRealNameTabRedDot.setVisibility(View.GONE);
                        } else {
                            tvRealName.setText("  实名认证  ");
                            tvRealName.setClickable(true);
                            ivRealNameTabRedDot.setVisibility(View.VISIBLE);
                        }
                        if (realName != null && !realName.equals("") && !realName.equals("null")) {
                            tvNameTabRealName.setText(realName);
                        }
                        // Applied once, after both branches. Only "is_phone_bound" is written
                        // here; the real name and id number are only displayed.
                        editor.apply();
                    } else {
                        showToast("获取失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showToast("获取失败");
                }
            }

            @Override
            public void onRequestError(String errorMsg) {
                showToast("网络错误");
            }

            @Override
            public void onRequestTimeout(String errorMsg) {
                showToast("网络超时");
            }
        }, true);
    }

    /**
     * Joins every announcement name into one marquee line, with thirty spaces after each name. For
     * example, names "A" and "B" give "A", 30 spaces, "B", 30 spaces. A zero count, a false status
     * or a parse error hides the marquee, while an error or timeout leaves it unchanged.
     */
    private void getMarqueeAnnouncement() {
        requestManager.getMarqueeMessage(new RequestCallBack() {
            @Override
            public void onRequestSuccess(String content) {
                try {
                    JSONObject object = new JSONObject(content);
                    if (object.optBoolean("status")) {
                        JSONObject infoObject = object.optJSONObject("info");
                        int marqueeAnnouncementCount = infoObject.optInt("count");
                        if (marqueeAnnouncementCount > 0) {
                            JSONArray jsonArray = new JSONArray(infoObject.optString("data"));
                            StringBuilder marqueeAnnouncement = new StringBuilder();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                marqueeAnnouncement.append(jsonArray.optJSONObject(i).optString("name"));
                                marqueeAnnouncement.append("          ");
                                marqueeAnnouncement.append("          ");
                                marqueeAnnouncement.append("          ");
                            }
                            tvMarquee.setText(marqueeAnnouncement);
                            // A TextView marquee only scrolls while the view is selected or
                            // focused, so selecting it starts the scrolling.
                            tvMarquee.setSelected(true);
                        } else {
                            tvMarquee.setVisibility(View.GONE);
                        }
                    } else {
                        tvMarquee.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    tvMarquee.setVisibility(View.GONE);
                }
            }

            @Override
            public void onRequestError(String errorMsg) {

            }

            @Override
            public void onRequestTimeout(String errorMsg) {

            }
        }, false);
    }

    /**
     * Reuses one non-cancelable message dialog. A message that arrives while another is still
     * showing is dropped, not queued.
     */
    public void showToast(String show) {
        if (tgShowActionDialog == null) {
            tgShowActionDialog = new RyShowActionDialog(mContext);
        }
        if (!tgShowActionDialog.isShowing()) {
            tgShowActionDialog.show();
            tgShowActionDialog.setActionText(show);
            tgShowActionDialog.setCancelable(false);
        }
    }

    /**
     * INVISIBLE, not GONE, keeps the dot's space in the layout, so nothing shifts when it toggles.
     */
    private void setUnreadCount(int count) {
        if (count > 0) {
            ivMessageUnreadRedDot.setVisibility(View.VISIBLE);
        } else {
            ivMessageUnreadRedDot.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Lowers the shared unread count by one and never below zero: 3 becomes 2, 1 becomes 0, 0
     * stays 0. It then refreshes this dot and re-shows the float view.
     */
    public void upDateUnreadCount() {
        if (BaseZHwanCore.unreadCount > 1) {
            BaseZHwanCore.unreadCount--;

        } else {
            BaseZHwanCore.unreadCount = 0;
        }
        setUnreadCount(BaseZHwanCore.unreadCount);
        FloatViewManager.getFloatManager(mContext).showFloatView();
    }

    /**
     * Shows the complaint dot when the reply's "info" is a number above 0. A missing or
     * non-numeric value reads as 0 and hides it, and errors leave it as it was.
     */
    public void setComplainReplyRedDot() {
        requestManager.checkComplainReply(new RequestCallBack() {
            @Override
            public void onRequestSuccess(String content) {
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    if (jsonObject.optInt("info") > 0) {
                        ivComplainUnreadRedDot.setVisibility(View.VISIBLE);
                    } else {
                        ivComplainUnreadRedDot.setVisibility(View.INVISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestError(String errorMsg) {

            }

            @Override
            public void onRequestTimeout(String errorMsg) {

            }
        });
    }

    /**
     * 确认实名
     */
    private void realName() {
        String userName = etUserName.getText().toString();
        if (TextUtils.isEmpty(userName)) {
            // 用户名不能为空
            showToast("请输入真实名字");
            return;
        }
        String IDCard = etUserIdCard.getText().toString();
        if (TextUtils.isEmpty(IDCard)) {
            // 身份证号码不能为空
            showToast("请输入证件号码");
            return;
        }

        uploadRealName(userName, IDCard);
    }

    /**
     * Sends the name and id number. On success it records the certification result per uid,
     * switches the real-name panels to verified, and masks the id number wherever it is shown.
     */
    private void uploadRealName(final String name, final String idCard) {
        try {
            requestManager.realname(name, idCard, false, new RequestCallBack() {
                @Override
                public void onRequestSuccess(String content) {
                    try {
                        JSONObject jsonObject = new JSONObject(content);
                        if (jsonObject.optBoolean("status")) {
                            JSONObject object = new JSONObject(jsonObject.optString("info"));
                            String returnMessage;
                            if (TextUtils.isEmpty(object.optString("message"))) {
                                returnMessage = "";
                            } else {
                                returnMessage = object.optString("message") + "  ";
                            }
                            // Only an is_adult value of 1 counts as adult. Any other value takes
                            // the minor branch, which also parses child_msg.
                            boolean isAdult = object.optInt("is_adult") == 1;
                            SharedPreferences.Editor editor = mContext.getSharedPreferences("game_time_data_" + LoginInfomayi.zhognshangUid, Context.MODE_PRIVATE).edit();
                            if (isAdult) {
                                editor.putInt("age_certification", GameTimeStatisticUtil.AGE_ADULT);
                                showToast(returnMessage + "你已认证为成年玩家");
                            } else {
                                JSONObject minorObject = new JSONObject(object.optString("child_msg"));
                                String gameTimeLimitAlertMessage = minorObject.optString("msg1");
                                int gameLimitTime = minorObject.optInt("today_login_time");
                                editor.putString("game_time_limit_alert_message", gameTimeLimitAlertMessage);
                                editor.putInt("game_limit_time", gameLimitTime);
                                editor.putInt("age_certification", GameTimeStatisticUtil.AGE_MINOR);
                                // The minor values are applied before
                                // GameTimeStatisticUtil.updateOnlineTime is called, so they are
                                // already in the preferences when it runs. The later apply commits
                                // the adult branch.
                                editor.apply();
                                GameTimeStatisticUtil.updateOnlineTime(mContext, LoginInfomayi.zhognshangUid, requestManager);
                                showToast(returnMessage + "你已认证为未成年玩家");
                            }
                            editor.apply();
                            llRealNameEditor.setVisibility(View.GONE);
                            llRealNameVerifiedInfo.setVisibility(View.VISIBLE);
                            ivRealNameTabRedDot.setVisibility(View.GONE);
                            // Keeps the first and last three characters. For example, "ABCDEFGHIJ"
                            // becomes "ABC***HIJ".
                            String idCardTrimText = idCard.substring(0, 3) + "***" + idCard.substring(idCard.length() - 3);
                            tvNameTabRealName.setText(name);
                            tvIdCardTabRealName.setText(idCardTrimText);
                            tvRealName.setText(idCardTrimText);
                            tvRealName.setClickable(false);
                            // The float menu's red dot is refreshed only while the float view is
                            // on screen.
                            if (FloatViewManager.getFloatManager(mContext).isShowing()) {
                                // 刷新浮点上的用户红点
                                FloatMenuView.updateRedDot(LoginInfomayi.zhognshangUid, mContext);
                            }
                            requestManager.getUserAge(mContext, LoginInfomayi.zhognshangUid);
                        } else {
                            showToast(TextUtils.isEmpty(jsonObject.optString("info")) ? "" : jsonObject.optString("info"));
                        }
                    } catch (Exception e) {
                        showToast("返回错误");
                    }
                }

                @Override
                public void onRequestError(String errorMsg) {
                    showToast("网络错误");
                }

                @Override
                public void onRequestTimeout(String errorMsg) {
                    showToast("网络超时");
                }
            });
        } catch (Exception e) {
            showToast("系统出错");
            e.printStackTrace();
        }
    }

    /**
     * Checks the typed number, starts a 60-second lock on the matching button, then asks the
     * server to send a code of the given type. The lock runs whatever the server replies.
     */
    private void getSmsCode(String tel, String type) {
        if (tgShowActionDialog == null) {
            tgShowActionDialog = new RyShowActionDialog(mContext);
        }
        if (TextUtils.isEmpty(tel) && tgShowActionDialog != null && !tgShowActionDialog.isShowing()) {
            tgShowActionDialog.show();
            tgShowActionDialog.setActionText("请输入手机号");
            tgShowActionDialog.setCancelable(false);
            return;
        }
        if (tel.length() != 11 && tgShowActionDialog != null && !tgShowActionDialog.isShowing()) {
            tgShowActionDialog.show();
            tgShowActionDialog.setActionText("输入手机号码有误");
            tgShowActionDialog.setCancelable(false);
            return;
        }

        // Ticks about once per second for 60 seconds. Each tick keeps the button disabled and
        // shows the remaining seconds; for example, 59000 ms left shows 59. onFinish re-enables
        // it.
        CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (type.equals("update_password")) {
                    btnGetSmsCodeTabPwd.setClickable(false);
                    btnGetSmsCodeTabPwd.setEnabled(false);
                    btnGetSmsCodeTabPwd.setText("重新获取(" + millisUntilFinished / 1000 + ")");
                } else {
                    btnGetSmsCodeTabPhone.setClickable(false);
                    btnGetSmsCodeTabPhone.setEnabled(false);
                    btnGetSmsCodeTabPhone.setText("重新获取(" + millisUntilFinished / 1000 + ")");
                }
            }

            @Override
            public void onFinish() {
                if (type.equals("update_password")) {
                    btnGetSmsCodeTabPwd.setClickable(true);
                    btnGetSmsCodeTabPwd.setEnabled(true);
                    btnGetSmsCodeTabPwd.setText("重新获取");
                } else {
                    btnGetSmsCodeTabPhone.setClickable(true);
                    btnGetSmsCodeTabPhone.setEnabled(true);
                    btnGetSmsCodeTabPhone.setText("重新获取");
                }
            }
        };
        countDownTimer.start();

        // The account, the typed number and the device's ANDROID_ID are sent with the type.
        // getBoolean and getString below throw when a key is missing, which leads to the failure
        // message.
        requestManager.Smcode(LoginInfomayi.zhognshangAccount, tel, Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID), type, new RequestCallBack() {
            @Override
            public void onRequestSuccess(String content) {
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    boolean status = jsonObject.getBoolean("status");
                    if (status) {
                        showToast("验证码发送成功");
                    } else {
                        String info = jsonObject.getString("info");
                        showToast("验证码发送失败  " + info);
                    }
                } catch (JSONException e) {
                    showToast("验证码获取失败");
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestError(String errorMsg) {
                showToast("请求出错 " + errorMsg);
            }

            @Override
            public void onRequestTimeout(String errorMsg) {
                showToast("网络超时");
            }
        }, true);
    }

    /**
     * Checks run in order: empty phone, empty code, empty password, phone length not 11, then
     * password length outside 6 to 16. A 5-character password is rejected and a 16-character one
     * is accepted.
     */
    private void updatePassword(String tel, String smsCode, String newPassword) {
        if (tgShowActionDialog == null) {
            tgShowActionDialog = new RyShowActionDialog(mContext);
        }
        if (TextUtils.isEmpty(tel) && tgShowActionDialog != null && !tgShowActionDialog.isShowing()) {
            tgShowActionDialog.show();
            tgShowActionDialog.setActionText("请输入手机号");
            tgShowActionDialog.setCancelable(false);
            return;
        }
        if (TextUtils.isEmpty(smsCode) && tgShowActionDialog != null && !tgShowActionDialog.isShowing()) {
            tgShowActionDialog.show();
            tgShowActionDialog.setActionText("请输入验证码");
            tgShowActionDialog.setCancelable(false);
            return;
        }
        if (TextUtils.isEmpty(newPassword) && tgShowActionDialog != null && !tgShowActionDialog.isShowing()) {
            tgShowActionDialog.show();
            tgShowActionDialog.setActionText("请输入密码");
            tgShowActionDialog.setCancelable(false);
            return;
        }
        if (tel.length() != 11 && tgShowActionDialog != null && !tgShowActionDialog.isShowing()) {
            tgShowActionDialog.show();
            tgShowActionDialog.setActionText("输入手机号码有误");
            tgShowActionDialog.setCancelable(false);
            return;
        }
        if ((newPassword.length() < 6 || newPassword.length() > 16) && tgShowActionDialog != null && !tgShowActionDialog.isShowing()) {
            tgShowActionDialog.show();
            tgShowActionDialog.setActionText("密码长度为 6 到 16 位之间");
            tgShowActionDialog.setCancelable(false);
            return;
        }
        // Only the new password is passed through OutilTool.encryptByPublic. The phone and SMS
        // code are sent as typed.
        requestManager.findPwd(mContext, tel, OutilTool.encryptByPublic(newPassword), smsCode, new RequestCallBack() {
            @Override
            public void onRequestSuccess(String content) {
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    // On success the three inputs are cleared so the reset form is empty again. On
                    // failure the fields keep their text for another try.
                    if (jsonObject.optBoolean("status")) {
                        JSONObject obj = jsonObject.optJSONObject("info");
                        String info = obj.optString("msg");
                        showToast(info);
                        etTelTabPwd.setText("");
                        etSmsCodeTabPwd.setText("");
                        etNewPwdTabPwd.setText("");
                    } else {
                        showToast(jsonObject.optString("info"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestError(String errorMsg) {
                showToast("网络出错，请重试");
            }

            @Override
            public void onRequestTimeout(String errorMsg) {
                showToast("网络超时");
            }
        });
    }

    /**
     * Checks for an empty phone, an empty code and a length other than 11, then binds the typed
     * number to the current account with the SMS code and the device's ANDROID_ID.
     */
    private void bindPhone(String tel, String smsCode) {
        if (tgShowActionDialog == null) {
            tgShowActionDialog = new RyShowActionDialog(mContext);
        }

        if (TextUtils.isEmpty(tel) && tgShowActionDialog != null && !tgShowActionDialog.isShowing()) {
            tgShowActionDialog.show();
            tgShowActionDialog.setActionText("请输入手机号");
            tgShowActionDialog.setCancelable(false);
            return;
        }
        if (TextUtils.isEmpty(smsCode) && tgShowActionDialog != null && !tgShowActionDialog.isShowing()) {
            tgShowActionDialog.show();
            tgShowActionDialog.setActionText("请输入验证码");
            tgShowActionDialog.setCancelable(false);
            return;
        }
        if (tel.length() != 11 && tgShowActionDialog != null && !tgShowActionDialog.isShowing()) {
            tgShowActionDialog.show();
            tgShowActionDialog.setActionText("输入手机号码有误");
            tgShowActionDialog.setCancelable(false);
            return;
        }

        requestManager.Smbangding(smsCode, LoginInfomayi.zhognshangAccount, tel, Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID), new RequestCallBack() {
            @Override
            public void onRequestSuccess(String content) {
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    String info = jsonObject.getString("info");
                    boolean status = jsonObject.getBoolean("status");
                    // On success the bound panel replaces the editor, "is_phone_bound" is stored
                    // as true for this uid, and the number is masked on all three phone views.
                    if (status) {
                        showToast(TextUtils.isEmpty(info) ? "绑定成功" : info);
                        llPhoneBindingEditor.setVisibility(View.GONE);
                        llPhoneBoundInfo.setVisibility(View.VISIBLE);
                        SharedPreferences preferences = mContext.getSharedPreferences("game_time_data_" + LoginInfomayi.zhognshangUid, Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putBoolean("is_phone_bound", true);
                        editor.apply();
                        // Keeps the first and last three digits. For example, "12345678901"
                        // becomes "123***901".
                        String telTrimText = tel.substring(0, 3) + "***" + tel.substring(tel.length() - 3);
                        tvPhoneTabPwd.setText(telTrimText);
                        tvTelTabPhoneBound.setText(telTrimText);
                        tvPhone.setText(telTrimText);
                        tvPhone.setClickable(false);
                    } else {
                        showToast(TextUtils.isEmpty(info) ? "绑定失败" : info);
                    }
                } catch (JSONException e) {
                    showToast("请求出错");
                }
            }

            @Override
            public void onRequestError(String errorMsg) {
                showToast("请求出错 " + errorMsg);
            }

            @Override
            public void onRequestTimeout(String errorMsg) {
                showToast("请求超时");
            }
        }, true);
    }

    @Override
    public void dismiss() {
        // Clears every input after closing, so the next show starts with empty forms. The selected
        // tab and loaded web pages are not reset.
        super.dismiss();
        etUserName.setText("");
        etUserIdCard.setText("");
        etTelTabPwd.setText("");
        etSmsCodeTabPwd.setText("");
        etNewPwdTabPwd.setText("");
        etTelTabPhone.setText("");
        etSmsCodeTabPhone.setText("");
    }

    class WebScriptInterface {
        @JavascriptInterface
        public void copyText(String text) {
            // Passes the page's text to SystemUtils.copyTextToBoard with this dialog's context.
            SystemUtils.copyTextToBoard(mContext, text);
        }
    }
}
