/*
 * One dialog serves two flows, chosen by type. It sets the title, button text, password hint and
 * whether the agreement row shows. getCode checks the phone, starts a 60-second lock on the code
 * button and asks the presenter for a code; submit checks phone, code, password length and, for
 * registration only, the agreement box. Presenter answers arrive through RyLoginView. Registration
 * success stores the phone and password and reports code 1, while a password change arrives
 * through setOnfailture and returns to account login. back() always stops the timer first.
 */
package com.bravaRa.view;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravaRa.view.com.RyShowActionDialog;
import com.bravaRa.view.imview.RyLoginView;
import com.bravaRa.view.presenter.RyLoginPresenter;
import com.lanvadex.core.RequestManager;
import com.lanvadex.means.OutilTool;
import com.lanvadex.means.SPUtils;
import com.lanvadex.msdk.BaseZHwanCore;
import com.lanvadex.msdk.api.InitBeanmayi;
import com.lanvadex.msdk.api.listener.RealNameSingleListener;
import com.lanvadex.msdk.api.listener.TgPlatFormListener;
import com.lanvadex.msdk.api.listener.ZSResultListener;

/**
 * Phone number + SMS code + password. TYPE_REGISTER makes an account for the phone and logs in;
 * TYPE_FIND_PWD sets a new password for the phone's account and returns to account login.
 */
public class RyRegisterPhoneViewDialog extends RyBaseDialog<RyLoginView, RyLoginPresenter> implements RyLoginView {
    public static final int TYPE_REGISTER = 1;
    public static final int TYPE_FIND_PWD = 2;

    private Context context;
    private int type;
    private TgPlatFormListener loginListener;
    private InitBeanmayi init;
    private RequestManager rManager;
    private RealNameSingleListener realNameListener;
    private RyLoginPresenter presenter;
    private EditText etPhone, etCode, etPwd;
    private TextView tvGetCode;
    private ImageView ivChecked;
    private CountDownTimer countDownTimer;
    private RyShowActionDialog tgShowActionDialog;
    /**
     * Starts ticked, so a user who never opens the agreement can still register. The box only
     * changes when it is tapped or when the agreement dialog answers.
     */
    private boolean isCheckedProtocol = true;
    /**
     * Stored on each check or submit so that the success handlers save the same values that were
     * sent.
     */
    private String phone, pwd;

    public RyRegisterPhoneViewDialog(Context context, int type, TgPlatFormListener loginListener, InitBeanmayi init,
                                     RequestManager rManager, RealNameSingleListener realNameListener) {
        super(context);
        this.context = context;
        this.type = type;
        this.loginListener = loginListener;
        this.init = init;
        this.rManager = rManager;
        this.realNameListener = realNameListener;
    }

    @Override
    protected RyLoginPresenter createPresenter() {
        presenter = new RyLoginPresenter(this);
        return presenter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(View.inflate(context, OutilTool.getIdByName("ry_register_phone_dialog", "layout", context), null));
        etPhone = (EditText) findViewById(id("et_phone_number"));
        etCode = (EditText) findViewById(id("et_phone_code"));
        etPwd = (EditText) findViewById(id("et_phone_pwd"));
        tvGetCode = (TextView) findViewById(id("tv_phone_get_code"));
        ivChecked = (ImageView) findViewById(id("iv_phone_checked"));
        // TYPE_FIND_PWD and any value other than TYPE_REGISTER get the find-password texts and
        // hide the agreement row.
        boolean register = type == TYPE_REGISTER;
        ((TextView) findViewById(id("tv_phone_title"))).setText(register ? "手机注册" : "找回密码");
        ((TextView) findViewById(id("tv_phone_submit"))).setText(register ? "注册并登录" : "修改密码");
        etPwd.setHint(register ? "请设置6-16位密码" : "请输入新密码(6-16位)");
        findViewById(id("ll_phone_protocol")).setVisibility(register ? View.VISIBLE : View.GONE);

        tvGetCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseZHwanCore.isOnClick = true;
                getCode();
            }
        });
        findViewById(id("tv_phone_submit")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseZHwanCore.isOnClick = true;
                submit();
            }
        });
        ivChecked.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setChecked(!isCheckedProtocol);
            }
        });
        findViewById(id("tv_phone_protocol")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The agreement dialog's answer sets the box: agree ticks it and disagree clears
                // it.
                new RyRegisterAgreementViewDialog(context, new ZSResultListener() {
                    @Override
                    public void onSuccess(Bundle bundle) {
                        setChecked(true);
                    }

                    @Override
                    public void onFailture(String msg) {
                        setChecked(false);
                    }
                }, init).show();
            }
        });
        findViewById(id("iv_phone_back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
    }

    private int id(String name) {
        return OutilTool.getIdByName(name, "id", context);
    }

    /**
     * The flag and the icon change together, so the icon always matches what submit will check.
     */
    private void setChecked(boolean checked) {
        isCheckedProtocol = checked;
        ivChecked.setImageResource(OutilTool.getIdByName(checked ? "ry_ic_checked" : "ry_ic_unchecked", "drawable", context));
    }

    private boolean checkPhone() {
        phone = etPhone.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            showToast("请输入手机号");
            return false;
        }
        // Only the length is checked. Exactly 11 characters pass, while 10 or 12 are refused, and
        // the characters themselves are not checked.
        if (phone.length() != 11) {
            showToast("输入手机号码有误");
            return false;
        }
        return true;
    }

    private void getCode() {
        if (!checkPhone()) {
            return;
        }
        // 60 s in 1 s ticks; the button stays disabled until the count ends.
        tvGetCode.setEnabled(false);
        countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The integer division rounds down, so 59400 ms left shows 59.
                tvGetCode.setText("重新获取(" + millisUntilFinished / 1000 + ")");
            }

            @Override
            public void onFinish() {
                tvGetCode.setEnabled(true);
                tvGetCode.setText("重新获取");
            }
        }.start();
        // The code request goes to the presenter after the timer has started. The button stays
        // locked for the full 60 s whatever the request returns.
        presenter.getComfirmCode(type == TYPE_REGISTER ? "register" : "find_pwd", rManager, phone, context);
    }

    private void submit() {
        if (!checkPhone()) {
            return;
        }
        String code = etCode.getText().toString().trim();
        pwd = etPwd.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            showToast("请输入验证码");
            return;
        }
        // The password must be 6 to 16 characters after trimming. 5 is refused, and 6 and 16 both
        // pass.
        if (pwd.length() < 6 || pwd.length() > 16) {
            showToast("密码长度为6到16位之间");
            return;
        }
        if (type == TYPE_REGISTER) {
            if (!isCheckedProtocol) {
                showToast("请先阅读并同意用户注册协议");
                return;
            }
            // Registration passes the password as typed, while the find-password call below passes
            // it through OutilTool.encryptByPublic.
            presenter.registerAccount(context, rManager, loginListener, phone, pwd, code, init);
        } else {
            presenter.findPWD(context, rManager, loginListener, phone, OutilTool.encryptByPublic(pwd), code);
        }
    }

    /**
     * There is no timer if no code was ever requested. In that case this does nothing.
     */
    private void stopCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * The timer is cancelled before the dialog goes, so its ticks stop writing to this dialog's
     * button. Both flows return to account login.
     */
    private void back() {
        stopCountDown();
        dismiss();
        new RyAccountLoginViewDialog(context, loginListener, init, rManager, realNameListener).show();
    }

    private void showToast(String text) {
        if (tgShowActionDialog == null) {
            tgShowActionDialog = new RyShowActionDialog(context);
        }
        if (!tgShowActionDialog.isShowing()) {
            tgShowActionDialog.show();
            tgShowActionDialog.setActionText(text);
            tgShowActionDialog.setCancelable(false);
        }
    }

    @Override
    public void registOnsuccess(TgPlatFormListener listener, Bundle bundle) {
        stopCountDown();
        dismiss();
        // The phone number is stored as the account name, so account login can fill it in next
        // time.
        SPUtils.putUserToList(context, phone, pwd, false);
        SPUtils.put(context, "isFristRyUser", false);
        // Code 1 marks a result from registration. Account login reports 2.
        realNameListener.onCallback_sucees(1, bundle);
    }

    /** Codes of RyLoginPresenter: a sent code and a changed password arrive here too. */
    @Override
    public void setOnfailture(int code, String message) {
        if (code == RyLoginPresenter.CHANGE_PWD_SECCUSS) {
            SPUtils.putUserToList(context, phone, pwd, false);
            // the answer's info is an object ({"msg": ...}) that the user centre reads too
            OutilTool.showTost_zs(context, "密码修改成功");
            back();
            return;
        }
        if (code == RyLoginPresenter.SEND_CODE_SECCUSS) {
            // If the presenter sends an empty message for a sent code, a default line is shown
            // instead.
            showToast(TextUtils.isEmpty(message) ? "验证码成功发送" : message);
            return;
        }
        showToast(message);
    }

    @Override
    public void loginOnsuccess(TgPlatFormListener listener, Bundle bundle) {
    }

    @Override
    public void setAutoAccount(TgPlatFormListener listener, Bundle bundle, String name, String pass) {
    }

    @Override
    public void findTempAccountSuccess(Bundle bundle) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press counts, so holding back does not run back() again. Back returns to
        // account login instead of just closing.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            back();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
