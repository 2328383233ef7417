/*
 * Shows a registration dialog and drives the account sign-up flow. On each show it fills the
 * fields with generated credentials when no user is stored. On submit it checks the input and
 * passes it to RyLoginPresenter, which reports back through registOnsuccess or setOnfailture. The
 * dialog also hands off to the phone-register and account-login dialogs by dismissing itself, and
 * sends third-party login to realNameListener. After a generated account registers, it fetches
 * contact details, draws them with the credentials and a QR code into the layout, and saves a
 * snapshot of it. The static BaseZHwanCore.isOnClick flag records any user interaction and blocks
 * the first-run auto-register timer.
 */
package com.bravaRa.view;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvadex.core.RequestCallBack;
import com.lanvadex.core.RequestManager;
import com.lanvadex.means.OutilString;
import com.lanvadex.means.OutilTool;
import com.lanvadex.means.SPUtils;
import com.lanvadex.msdk.BaseZHwanCore;
import com.lanvadex.msdk.api.InitBeanmayi;
import com.lanvadex.msdk.api.LoginInfomayi;
import com.lanvadex.msdk.api.UserInfo;
import com.lanvadex.msdk.api.listener.RealNameSingleListener;
import com.lanvadex.msdk.api.listener.TgPlatFormListener;
import com.lanvadex.msdk.api.listener.ZSResultListener;
import com.lanvadex.msdk.api.sdk.ZsPlatform;
import com.lanvadex.utils.BitmapUtil;
import com.lanvadex.utils.KeyboardUtils;
import com.lanvadex.utils.QRCodeUtil.QRCodeUtil;
import com.bravaRa.view.com.RyLoginWelcomeDialog;
import com.bravaRa.view.com.RyShowActionDialog;
import com.bravaRa.view.imview.RyLoginView;
import com.bravaRa.view.presenter.RyLoginPresenter;

import java.sql.Date;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RyRegisterViewDialog extends RyBaseDialog<RyLoginView, RyLoginPresenter> implements RyLoginView {

    /**
     * Set back to true when the agreement dialog is dismissed; nothing in this class reads it.
     */
    public boolean tg_is_show= true;
    private Context context;
    private TgPlatFormListener loginListener;
    private InitBeanmayi init;
    private RequestManager rManager;
    private RealNameSingleListener realNameListener;
    private EditText etAccount, etPwd;
    private CountDownTimer countDownTimer;
    private RyLoginWelcomeDialog sdkDialog;
    private RyShowActionDialog tgShowActionDialog;
    private RyRegisterPhoneViewDialog registerPhoneView;
    private RyAccountLoginViewDialog loginVIew;
    private RyAccountLoginViewDialog loginViewDialog;
    private RyRegisterAgreementViewDialog registerAgreementView;
    private ImageView ivBack,ivQr,ivClose,ivChecked,ivLogo;
    private TextView tvRandomAccount;
    private TextView tvProtocol;
    private TextView tvSubmit,tvWX;
    private TextView tvAccount,tvPWD,tvQQ,tvQQGroup;
    /**
     * Starts true, so the agreement counts as accepted until the user unticks it.
     */
    private boolean isCheckedProtocol = true;
    /**
     * True while the fields still hold generated credentials. The first focus on the account field
     * clears it. It is passed to the presenter and decides in registOnsuccess whether the snapshot
     * flow runs.
     */
    private boolean isSystemAccount = true;
    /**
     * Set once the account field has taken over from the generated credentials.
     */
    private boolean isChangePwd = false;
    private RelativeLayout ryPhone;
    private RelativeLayout ryAccount;
    private RelativeLayout ryPhoneMin;
    private RelativeLayout ryAccountMin;
    private RelativeLayout rlQQLoginBtn;
    private RelativeLayout rlWXLoginBtn;
    private LinearLayout llRegister;
    /**
     * Snapshot of the rl layout taken in setSHInfo, kept so saveImg can write it later; null until
     * then.
     */
    private Bitmap bitmap = null;
    /**
     * Defaults shown on the snapshot; setSHInfo replaces each one only when the server returns a
     * non-empty number for it.
     */
    private String account, pwd,qq="100000001",qqGroup="100000002",wxPublic="example_official";
    private RelativeLayout rl,rlTitle;
    private RyLoginPresenter presenter;
    /**
     * Time of the last accepted submit click; with TIME_INTERVAL it throttles the submit button.
     */
    private long mLastClickTime = 0;
    private final long TIME_INTERVAL = 2000;
    private View rootView;

    public RyRegisterViewDialog(Context context, TgPlatFormListener loginListener,
                                InitBeanmayi init, RequestManager rManager,
                                RealNameSingleListener realNameListener) {
        super(context);
        this.context = context;
        this.loginListener = loginListener;
        this.init = init;
        this.rManager = rManager;
        this.realNameListener = realNameListener;
        // Only the stored preference is changed here; the static isFirstUserApp flag stays as it
        // is, so show() still treats this session as the first run.
        if (BaseZHwanCore.isFirstUserApp) {
            SPUtils.put(context, "isFristRyUser", false); // 将用户第一次进来的状态改为非第一次
        }

        // Reads the flag back, defaulting to true when the key has never been written.
        BaseZHwanCore.sendLog("RyRegisterViewDialog："+"RyRegisterViewDialog()"+(boolean)SPUtils.get(context, "isFristRyUser", true));

    }

    /**
     * Asks the server for the game's contact entries and maps them by their sort value: 1 is the
     * support number, 3 is the public account and 5 is the player group. Other sort values are
     * ignored. The results are drawn onto the layout together with the registered credentials, and
     * the layout is then captured as an image.
     */
    private void setSHInfo() {
        new RequestManager(context).getRegisterPictureInfo(ZsPlatform.init.getGameid(), new RequestCallBack() {
            @Override
            public void onRequestSuccess(String content) {
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    if (jsonObject.optBoolean("status")){
                        JSONObject object = jsonObject.optJSONObject("info");
                        JSONArray dataArray = object.optJSONArray("data");

                        for (int i= 0 ; i< dataArray.length();i++){
                            int sort = dataArray.optJSONObject(i).optInt("sort");
                            String contactNumber = dataArray.optJSONObject(i).optString("number");
                            switch (sort){
                                case 1:
                                    if (contactNumber != null && !contactNumber.equals("")){
                                        qq = contactNumber;
                                        BaseZHwanCore.sendLog("客服QQ："+qq);
                                    }
                                    break;
                                case 3:
                                    if (contactNumber != null && !contactNumber.equals("")){
                                        wxPublic = contactNumber;
                                        BaseZHwanCore.sendLog("官方微信公众号："+wxPublic);
                                    }
                                    break;
                                case 5:
                                    tvQQGroup.setText("官方玩家QQ群："+contactNumber);
                                    if (contactNumber != null && !contactNumber.equals("")){
                                        qqGroup = contactNumber;
                                        BaseZHwanCore.sendLog("官方玩家QQ群："+qqGroup);
                                    }
                                    break;
                            }
                        }
                    }

                    // The QR code encodes the ApiGetPage URL with the game id and pkid as query
                    // parameters, drawn at a size of 400.
                    ivQr.setImageBitmap(QRCodeUtil.createQRCodeBitmap(OutilString.ApiGetPage+"?gid="+ZsPlatform.init.getGameid()+"&pkid="+ZsPlatform.init.getPkid(),400));

                    // account and pwd hold the values from the successful registration, so the
                    // snapshot shows the actual credentials.
                    tvAccount.setText(account);
                    tvPWD.setText(pwd);
                    tvQQ.setText("客服QQ："+qq);
                    tvQQGroup.setText("官方玩家QQ群："+qqGroup);

                    Properties properties = OutilTool.readPropertites(context, OutilString.CONFIG_FILE);
                    // A missing registerType key defaults to "2", which shows the promo text; any
                    // other value leaves the text empty.
                    String registerType = properties.getProperty("registerType", "2");
                    if (registerType.equals("2")){
                        tvWX.setText("官方微信公众号：“"+wxPublic+"”每日更新游戏咨询，开服时间表，还有更多微信礼包回复即送！快来领取吧");
                    }else {
                        tvWX.setText("");
                    }

                    // The capture comes after all texts are set, so the image holds the
                    // credentials, the QR code and the contact details.
                    bitmap = BitmapUtil.getBitmap(rl);
                    int permission = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    // On Android 6.0 and above without storage-write permission, nothing is
                    // written. Instead the target path and this dialog go to the host listener
                    // with code 999, and saveImg is the public method that writes the kept bitmap.
                    if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && permission != PackageManager.PERMISSION_GRANTED) {
                        Bundle bundle = new Bundle();
                        bundle.putString("path", Environment.getExternalStorageDirectory() + "/DCIM/Camera/ry_"+account+".png");
                        realNameListener.onCallbackThirdLogin(999, bundle, RyRegisterViewDialog.this);
                    }else {
                        // Below Android 6.0, or when permission is already granted, the image is
                        // written straight away as "<account>.png".
                        BitmapUtil.saveImageToAlbum(context, account+".png", bitmap);
                        BaseZHwanCore.sendLog("保存账号截图……");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // On error or timeout nothing is drawn or saved, and the defaults in the fields stay
            // unused.
            @Override
            public void onRequestError(String errorMsg) {

            }

            @Override
            public void onRequestTimeout(String errorMsg) {

            }
        });
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getContext().setTheme(OutilTool.getIdByName("ry_style_dialog", "style", context));
        rootView = View.inflate(context,OutilTool.getIdByName("ry_landport_register_dialog","layout",context),null);
        setContentView(rootView);
        initView();
        BaseZHwanCore.sendLog("RyRegisterViewDialog："+"onCreate()");
    }

    @Override
    protected RyLoginPresenter createPresenter() {
        presenter = new RyLoginPresenter(this);
        return presenter;
    }

    /**
     * Binds every view by its resource name through getIdByName, attaches the click and focus
     * handlers, and finally runs checkLoinType to choose which login buttons are visible.
     */
    private void initView() {

        ivLogo = (ImageView)findViewById(OutilTool.getIdByName("iv_logo","id",context));
        ivChecked = (ImageView)findViewById(OutilTool.getIdByName("iv_checked","id",context));
        ivClose = (ImageView)findViewById(OutilTool.getIdByName("iv_close","id",context));
        ivBack = (ImageView)findViewById(OutilTool.getIdByName("iv_back","id",context));

        etAccount = (EditText) findViewById(OutilTool.getIdByName("et_account", "id", context));
        etPwd = (EditText) findViewById(OutilTool.getIdByName("et_pwd", "id", context));

        ryPhone = (RelativeLayout)findViewById(OutilTool.getIdByName("rl_login_phone","id",context));
        ryAccount = (RelativeLayout)findViewById(OutilTool.getIdByName("rl_login_account","id",context));
        tvRandomAccount = (TextView)findViewById(OutilTool.getIdByName("tv_generate_random_account","id",context));
        // The random-account link is hidden, and its click handler below does nothing.
        tvRandomAccount.setVisibility(View.INVISIBLE);

        ryPhoneMin = (RelativeLayout)findViewById(OutilTool.getIdByName("rl_login_phone_min","id",context));
        ryAccountMin = (RelativeLayout)findViewById(OutilTool.getIdByName("rl_login","id",context));

        tvSubmit = (TextView)findViewById(OutilTool.getIdByName("tv_submit","id",context));
        tvProtocol = (TextView)findViewById(OutilTool.getIdByName("tv_protocol","id",context));

        rlQQLoginBtn = (RelativeLayout)findViewById(OutilTool.getIdByName("rl_login_qq", "id", context));
        rlWXLoginBtn = (RelativeLayout)findViewById(OutilTool.getIdByName("rl_login_wx", "id", context));

        rl = (RelativeLayout)findViewById(OutilTool.getIdByName("rl", "id", context));
        rlTitle = (RelativeLayout)findViewById(OutilTool.getIdByName("rl_title", "id", context));

        llRegister = (LinearLayout)findViewById(OutilTool.getIdByName("ll_register", "id", context));

        ivQr = (ImageView)findViewById(OutilTool.getIdByName("iv_sacn_qr", "id", context));
        tvAccount = (TextView)findViewById(OutilTool.getIdByName("tvAccount", "id", context));
        tvPWD = (TextView)findViewById(OutilTool.getIdByName("tvPWD", "id", context));
        tvQQ = (TextView)findViewById(OutilTool.getIdByName("tv_client_service_qq", "id", context));
        tvQQGroup = (TextView)findViewById(OutilTool.getIdByName("tv_qq_group", "id", context));

        tvWX = (TextView)findViewById(OutilTool.getIdByName("tv_login_desc","id",context));

        KeyboardUtils.setKeyboardOpen(etPwd);
        KeyboardUtils.setKeyboardOpen(etAccount);


        ivChecked.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseZHwanCore.isOnClick = true;
                // Toggles agreement acceptance, and the tick image is swapped to match, so the
                // image and flag never drift apart.
                isCheckedProtocol = !isCheckedProtocol;
                ivChecked.setImageResource(OutilTool.getIdByName(isCheckedProtocol ? "ry_ic_checked" : "ry_ic_unchecked", "drawable", context));
            }
        });

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BaseZHwanCore.isOnClick = true;
                close();
            }
        });

        tvProtocol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseZHwanCore.isOnClick = true;
                // A new agreement dialog is built on each click; when it reports success, the
                // agreement is marked as accepted and the tick is redrawn.
                registerAgreementView = new RyRegisterAgreementViewDialog(context,new ZSResultListener() {
                    @Override
                    public void onSuccess(Bundle bundle) {
                        isCheckedProtocol = true;
                        ivChecked.setImageResource(OutilTool.getIdByName(isCheckedProtocol ? "ry_ic_checked" : "ry_ic_unchecked", "drawable", context));
                    }

                    @Override
                    public void onFailture(String msg) {

                    }
                }, init); //协议

                registerAgreementView.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        tg_is_show = true;
                    }
                });

                if(registerAgreementView!=null && !registerAgreementView.isShowing())
                {
                    registerAgreementView.show();
                }
            }
        });

        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: clicks at 0 ms and 1500 ms both arrive; the second shows "操作过于频繁" (too
                // frequent), while a click at 2500 ms registers. mLastClickTime moves only on
                // accepted clicks, so rapid rejected clicks do not extend the wait.
                long nowTime = System.currentTimeMillis();
                if (nowTime - mLastClickTime > TIME_INTERVAL) {
                    BaseZHwanCore.isOnClick = true;
                    register();
                    mLastClickTime = nowTime;
                } else {
                    // One warning dialog is created lazily and shared by every message in this
                    // class.
                    if (tgShowActionDialog == null) {
                        tgShowActionDialog = new RyShowActionDialog( context);
                    }
                    if (!tgShowActionDialog.isShowing() ) {
                        tgShowActionDialog.show();
                        tgShowActionDialog.setActionText( "操作过于频繁") ;
                        tgShowActionDialog.setCancelable(false);
                    }
                }

            }
        });

        //账号输入框获得焦点时清空系统生成的账号和密码
        etAccount.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                BaseZHwanCore.isOnClick = true;
                // The first focus on the account field while it still holds generated credentials
                // clears both fields and switches to user-entered mode. isChangePwd becomes true,
                // so a later password focus will not clear the password again.
                if (isSystemAccount && hasFocus) {
                    etAccount.setText("");
                    etPwd.setText("");
                    isChangePwd = true;
                    isSystemAccount = false;
                }
            }

        });

        //密码输入框获得焦点时清空系统生成的密码
        etPwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                BaseZHwanCore.isOnClick = true;
                // While the generated account is still in place, focusing the password field
                // clears only the password. isChangePwd stays false, so this repeats on every
                // focus until the account field is focused.
                if (isSystemAccount && hasFocus && !isChangePwd) {
                    isChangePwd = false;
                    etPwd.setText("");
                }
            }
        });

        //监听手机注册按钮
        ryPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseZHwanCore.isOnClick = true;
                // The phone-register dialog is created once and reused. This dialog is dismissed
                // before the other is shown, so only one of them is visible at a time.
                if (registerPhoneView == null) {
                    registerPhoneView = new RyRegisterPhoneViewDialog(context,RyRegisterPhoneViewDialog.TYPE_REGISTER,loginListener, init, rManager,realNameListener); //注册
                }
                if (registerPhoneView != null && !registerPhoneView.isShowing()) {
                    dismiss();
                    registerPhoneView.show();
                }

            }
        });

        //监听账号登陆注册按钮
        ryAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseZHwanCore.isOnClick = true;
                // The account-login dialog is created lazily and reused by this handler, the
                // compact button and the back arrow.
                if (loginVIew == null) {
                    loginVIew = new RyAccountLoginViewDialog(context,loginListener, init, rManager, realNameListener);
                }
                if (loginVIew != null && !loginVIew.isShowing()) {
                    dismiss();
                    loginVIew.show();
                }
            }
        });

        //监听手机注册按钮
        ryPhoneMin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseZHwanCore.isOnClick = true;
                // Compact variant of the phone button; checkLoinType decides whether the full or
                // compact buttons appear.
                if (registerPhoneView == null) {
                    registerPhoneView = new RyRegisterPhoneViewDialog(context,RyRegisterPhoneViewDialog.TYPE_REGISTER,loginListener, init, rManager,realNameListener);
                }
                if (registerPhoneView != null && !registerPhoneView.isShowing()) {
                    dismiss();
                    registerPhoneView.show();
                }

            }
        });

        //监听账号登陆注册按钮
        ryAccountMin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseZHwanCore.isOnClick = true;
                if (loginVIew == null) {
                    loginVIew = new RyAccountLoginViewDialog(context,loginListener, init, rManager, realNameListener);
                }
                if (loginVIew != null && !loginVIew.isShowing()) {
                    dismiss();
                    loginVIew.show();
                }
            }
        });

        //监听返回的
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseZHwanCore.isOnClick = true;
                if (loginVIew == null) {
                    loginVIew = new RyAccountLoginViewDialog(context,loginListener, init, rManager, realNameListener);
                }
                if (loginVIew != null && !loginVIew.isShowing()) {
                    dismiss();
                    loginVIew.show();
                }

            }
        });

        //监听QQ登录按钮
        rlQQLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BaseZHwanCore.isOnClick = true;
                // The first argument names the property key that holds the app id; "2" is the QQ
                // login type passed on to the host.
                checkedThirdLogin("qq_app_id", "2");
            }
        });

        //监听微信登录按钮
        rlWXLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BaseZHwanCore.isOnClick = true;
                // "1" is the WeChat login type, read from the wx_app_id key.
                checkedThirdLogin("wx_app_id", "1");
            }
        });

        tvRandomAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        //check登录的类型
        checkLoinType();
    }

    /**
     * check登陆的类型
     */
    private void checkLoinType() {
        // Reads isThirdLogin, with "0" as the default. Switch mode, an empty value or "0" hides
        // the third-party buttons and the compact account and phone buttons, leaving the full-size
        // ones visible. "2", "1" and "3" show QQ, WeChat or both, and hide the full-size account
        // and phone buttons. Any other value leaves the layout's own visibility unchanged.
        Properties properties = OutilTool.readPropertites(context, OutilString.CONFIG_FILE);
        String loginType = properties.getProperty("isThirdLogin", "0");
        if (BaseZHwanCore.isSwitch || TextUtils.isEmpty(loginType) || "0".equals(loginType)) {
            //QQ或者微信
            rlQQLoginBtn.setVisibility(View.GONE);
            rlWXLoginBtn.setVisibility(View.GONE);
            //账号及手机
            ryAccountMin.setVisibility(View.GONE);
            ryPhoneMin.setVisibility(View.GONE);
        } else if (loginType.equals("2")) {
            //QQ
            rlQQLoginBtn.setVisibility(View.VISIBLE);
            rlWXLoginBtn.setVisibility(View.GONE);
            ryAccount.setVisibility(View.GONE);
            ryPhone.setVisibility(View.GONE);
        } else if (loginType.equals("1")) {
            //微信
            rlQQLoginBtn.setVisibility(View.GONE);
            rlWXLoginBtn.setVisibility(View.VISIBLE);
            ryAccount.setVisibility(View.GONE);
            ryPhone.setVisibility(View.GONE);
        } else if (loginType.equals("3")) {
            //QQ及微信
            rlQQLoginBtn.setVisibility(View.VISIBLE);
            rlWXLoginBtn.setVisibility(View.VISIBLE);
            ryAccount.setVisibility(View.GONE);
            ryPhone.setVisibility(View.GONE);
        }
    }

    /**
     * 第三方登陆
     *
     * @param appId     第三方的appID
     * @param loginType 1-微信 2-QQ
     */
    private void checkedThirdLogin(String appId, String loginType) {
        // A missing key defaults to "0", which counts as not configured and shows "参数错误"
        // (parameter error).
        Properties properties = OutilTool.readPropertites(context, OutilString.CONFIG_FILE);
        String thirdAppId = properties.getProperty(appId, "0");
        if (!TextUtils.isEmpty(thirdAppId) && !"0".equals(thirdAppId)) {
            Bundle bundle = new Bundle();
            bundle.putString("appId", thirdAppId);
            bundle.putString("loginType", loginType);
            // Code 1 asks the host to run third-party login with the app id and type; this dialog
            // closes once the request is handed off.
            realNameListener.onCallbackThirdLogin(1, bundle, this);
            dismiss();
        } else {
            if (tgShowActionDialog == null) {
                tgShowActionDialog = new RyShowActionDialog( context);
            }
            if (!tgShowActionDialog.isShowing()) {
                tgShowActionDialog.show();
                tgShowActionDialog.setActionText( "参数错误");
                tgShowActionDialog.setCancelable(false);
            }
        }
    }

    /**
     * 注册逻辑--如果是手机号--是否勾选协议
     */
    private void register() {
        // Checks run in order: empty account, empty password, account length 6–16, an all-digit
        // 11-character account, password length 6–16, then agreement accepted. The first failure
        // shows its message and returns without registering.
        if (tgShowActionDialog == null) {
            tgShowActionDialog = new RyShowActionDialog( context);
        }
        account = etAccount.getText().toString().trim();
        pwd = etPwd.getText().toString().trim();
        if (TextUtils.isEmpty(account) && tgShowActionDialog != null && !tgShowActionDialog.isShowing()) {
            tgShowActionDialog.show();
            tgShowActionDialog.setActionText("请输入账号");
            tgShowActionDialog.setCancelable(false);
            return;
        }
        if (TextUtils.isEmpty(pwd) && tgShowActionDialog != null && !tgShowActionDialog.isShowing()) {
            tgShowActionDialog.show();
            tgShowActionDialog.setActionText("请输入密码");
            tgShowActionDialog.setCancelable(false);
            return;
        }
        if ((account.length() < 6 || account.length() > 16) && (tgShowActionDialog != null && !tgShowActionDialog.isShowing())) {
            tgShowActionDialog.show();
            tgShowActionDialog.setActionText("账号需在6位到16位之间！");
            tgShowActionDialog.setCancelable(false);
            return;
        }

        // Only 11-character accounts are tested for digits. "12345678901" is rejected and the
        // field is cleared, while the 10-digit "1234567890" passes this check.
        if (account.length() == 11) {
            boolean isNumber = account.matches("[0-9]+");
            if (isNumber && tgShowActionDialog != null && !tgShowActionDialog.isShowing()) {
                tgShowActionDialog.show();
                tgShowActionDialog.setActionText("账号不能为纯数字");
                tgShowActionDialog.setCancelable(false);
                etAccount.setText("");
                return;
            }
        }
        if ((pwd.length() < 6 || pwd.length() > 16)  && (tgShowActionDialog != null && !tgShowActionDialog.isShowing())) {
            tgShowActionDialog.show();
            tgShowActionDialog.setActionText("密码长度为6到16位之间");
            tgShowActionDialog.setCancelable(false);
            return;
        }


        if (!isCheckedProtocol && (tgShowActionDialog != null && !tgShowActionDialog.isShowing())) {
            tgShowActionDialog.show();
            tgShowActionDialog.setActionText("请先阅读并同意用户注册协议");
            tgShowActionDialog.setCancelable(false);
            return;
        }

        // The request is asynchronous; the login time and memory values below are written to init
        // right away, without waiting for its result.
        userRegister(account, pwd);

        // The same millisecond value is stored twice, once as a long and once as its decimal
        // string.
        Date curDate = new Date(System.currentTimeMillis());
        init.setLogintime1(curDate.getTime());
        init.setLogintime3(curDate.getTime()+"");
        String memory = OutilTool.getMemory(context);
        init.setLoginmemory1(memory);

    }

    /**
     * 初始化账号与密码
     */
    private void initAccount() {
        // With no stored user, the fields get a generated account and password. When a user
        // already exists, both fields are blanked. This runs on every show, so any earlier input
        // is reset.
        UserInfo userInfo = OutilTool.getUserInfo(this.context);
        if (userInfo == null) {
            account = OutilTool.getSystemAccount();
            pwd = OutilTool.getSystemPwd();
        }else {
            account = "";
            pwd = "";
        }
        etAccount.setText(account);
        etPwd.setText(pwd);
    }

    /**
     * 注册的逻辑
     *
     * @param userName 用户名
     * @param userPass 用户密码
     */
    private void userRegister(String userName, String userPass) {
        // isSystemAccount tells the presenter whether the credentials were generated or typed by
        // the user.
        presenter.registerAccount(context, rManager, loginListener, userName, userPass,
                isSystemAccount, init);
    }

    @Override
    public void registOnsuccess(TgPlatFormListener rigistListener, Bundle bundle) {
        if (sdkDialog != null) {
            sdkDialog.dismiss();
        }
        if (isSystemAccount) {
            account = (String) bundle.get("account");
            etAccount.setText(account);
            etPwd.setText(pwd);

            setSHInfo();
        }
        dismiss();

        // pwd is the password held locally from register() or initAccount; the bundle supplies
        // only the account name.
        SPUtils.putUserToList(context, account, pwd, false);
        SPUtils.put(context, "isFristRyUser", false);

        if (loginType == 1) {
            realNameListener.onCallback_sucees(1, bundle);
        } else {
            realNameListener.onCallback_sucees(2, bundle);
        }
    }

    @Override
    public void setOnfailture(int type, String error) {
        // Only the register_fail type is handled: its error text is shown and the static token is
        // cleared. Other failure types are ignored.
        if (RyLoginPresenter.register_fail == type) {
            if (tgShowActionDialog == null) {
                tgShowActionDialog = new RyShowActionDialog( context);
            }
            if (tgShowActionDialog != null && !tgShowActionDialog.isShowing()) {
                tgShowActionDialog.show();
                tgShowActionDialog.setActionText(error);
                tgShowActionDialog.setCancelable(false);
            }

            LoginInfomayi.zhognshangToken = "";
        }
    }

    @Override
    public void setAutoAccount(TgPlatFormListener Listener, Bundle bundle, String name, String pass) {

    }

    @Override
    public void loginOnsuccess(TgPlatFormListener rigistListener, Bundle bundle) {

    }

    @Override
    public void findTempAccountSuccess(Bundle bundle) {

    }

    /**
     * Writes the bitmap captured in setSHInfo as "<account>.png"; it is null until setSHInfo has
     * run.
     */
    public void saveImg(){
        BitmapUtil.saveImageToAlbum(context, account+".png", bitmap);
    }

    @Override
    public void show() {
        // Android runs onCreate on the first show, so super.show() must come first for the views
        // used by initAccount to be bound.
        super.show();
        initAccount();

        // The timer runs only on a first-run session with no interaction yet. Any earlier timer is
        // cancelled so that showing the dialog again does not start a second one. It fires once
        // after 30000 ms; the 1000 ms ticks do nothing.
        if (BaseZHwanCore.isFirstUserApp && !BaseZHwanCore.isOnClick) {
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            // 1000ms 间隔是1000ms,当执行onTick()后就会减1000ms
            countDownTimer = new CountDownTimer(30000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    boolean isAutoRegister = false;
                    UserInfo userInfo = OutilTool.getUserInfo(context);
                    // Auto-registers only if no user has been stored, there has still been no
                    // interaction, and both credentials are non-empty. It calls userRegister
                    // directly, so the checks in register() do not apply here.
                    if (userInfo == null && !BaseZHwanCore.isOnClick && !TextUtils.isEmpty(account) &&
                            !TextUtils.isEmpty(pwd)) {
                        isAutoRegister = true;
                    }
                    if (isAutoRegister) {
                        userRegister(account, pwd);
                        BaseZHwanCore.sendLog("30秒没有执行任何操作，自动注册开始");
                    }
                }
            }.start();
        }

        // loginType 3 shows the title bar instead of the logo.
        if (loginType == 3){
            ivLogo.setVisibility(View.INVISIBLE);
            rlTitle.setVisibility(View.VISIBLE);
        }else {
            ivLogo.setVisibility(View.VISIBLE);
            rlTitle.setVisibility(View.GONE);
        }

        BaseZHwanCore.count = 2;

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        BaseZHwanCore.isOnClick = true;

        //监控返回键
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (!BaseZHwanCore.isFirstUserApp){

                dismiss();//dialog消失
                if (loginViewDialog == null) {
                    loginViewDialog = new RyAccountLoginViewDialog(context,loginListener, init, rManager, realNameListener);
                }
                if (loginViewDialog != null && !loginViewDialog.isShowing()) {
                    loginViewDialog.show();
                }
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }
}
