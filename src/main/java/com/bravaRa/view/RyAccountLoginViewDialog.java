/*
 * A login dialog that reads the remembered accounts on every show() and lists them in a drop-down
 * that starts hidden. A tap on an entry fills the account and password fields. Submit checks both
 * fields and hands the account and the encrypted password to RyLoginPresenter, which answers
 * through the RyLoginView methods. On success the typed credentials are stored and
 * realNameListener gets code 2. The register, phone-register and forgot-password links each
 * dismiss this dialog and open another one with the same listener, init, request manager and
 * real-name listener.
 */
package com.bravaRa.view;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.bravaRa.view.com.RyShowActionDialog;
import com.bravaRa.view.imview.RyLoginView;
import com.bravaRa.view.presenter.RyLoginPresenter;
import com.lanvadex.core.RequestManager;
import com.lanvadex.means.OutilTool;
import com.lanvadex.means.SPUtils;
import com.lanvadex.msdk.BaseZHwanCore;
import com.lanvadex.msdk.api.InitBeanmayi;
import com.lanvadex.msdk.api.UserInfoBean;
import com.lanvadex.msdk.api.listener.RealNameSingleListener;
import com.lanvadex.msdk.api.listener.TgPlatFormListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Account and password login. The remembered accounts (newest login first) fill the fields and
 * the drop-down list; links lead to registration, phone registration and password recovery.
 */
public class RyAccountLoginViewDialog extends RyBaseDialog<RyLoginView, RyLoginPresenter> implements RyLoginView {
    private Context context;
    private TgPlatFormListener loginListener;
    private InitBeanmayi init;
    private RequestManager rManager;
    private RealNameSingleListener realNameListener;
    private RyLoginPresenter presenter;
    private EditText etAccount, etPwd;
    private ListView lvAccounts;
    /**
     * This list is replaced from SPUtils on every show(), and list positions index into it.
     */
    private List<UserInfoBean> users = new ArrayList<>();
    private RyShowActionDialog tgShowActionDialog;
    /**
     * Kept from the last submit so that loginOnsuccess can store the credentials that actually
     * logged in.
     */
    private String account, pwd;

    public RyAccountLoginViewDialog(Context context, TgPlatFormListener loginListener, InitBeanmayi init,
                                    RequestManager rManager, RealNameSingleListener realNameListener) {
        super(context);
        this.context = context;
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
        setContentView(View.inflate(context, OutilTool.getIdByName("ry_account_login_dialog", "layout", context), null));
        etAccount = (EditText) findViewById(id("et_login_account"));
        etPwd = (EditText) findViewById(id("et_login_pwd"));
        lvAccounts = (ListView) findViewById(id("lv_login_accounts"));

        findViewById(id("iv_login_more")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list hides if it is already open or if there are no accounts, so an empty
                // history never opens an empty drop-down.
                lvAccounts.setVisibility(lvAccounts.getVisibility() == View.VISIBLE || users.isEmpty() ? View.GONE : View.VISIBLE);
            }
        });
        lvAccounts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's names were built from users in the same order, so the tapped
                // position picks the matching bean.
                fill(users.get(position));
                lvAccounts.setVisibility(View.GONE);
            }
        });
        findViewById(id("tv_login_submit")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseZHwanCore.isOnClick = true;
                login();
            }
        });
        findViewById(id("tv_login_register")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseZHwanCore.isOnClick = true;
                // Each link replaces this dialog rather than stacking a new one on top, so only
                // one login dialog is open at a time.
                dismiss();
                new RyRegisterViewDialog(context, loginListener, init, rManager, realNameListener).show();
            }
        });
        findViewById(id("tv_login_phone_register")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPhoneDialog(RyRegisterPhoneViewDialog.TYPE_REGISTER);
            }
        });
        findViewById(id("tv_login_forget_pwd")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPhoneDialog(RyRegisterPhoneViewDialog.TYPE_FIND_PWD);
            }
        });
    }

    private int id(String name) {
        return OutilTool.getIdByName(name, "id", context);
    }

    private void openPhoneDialog(int type) {
        BaseZHwanCore.isOnClick = true;
        dismiss();
        new RyRegisterPhoneViewDialog(context, type, loginListener, init, rManager, realNameListener).show();
    }

    private void fill(UserInfoBean user) {
        etAccount.setText(user.getAccount());
        etPwd.setText(user.getUpwd());
    }

    /** Every show lists the remembered accounts again and fills in the newest. */
    @Override
    public void show() {
        // super.show() comes first because the first show runs onCreate, and lvAccounts is only
        // found there. Filling the list any earlier would use a null view.
        super.show();
        users = SPUtils.getUserList(context);
        List<String> names = new ArrayList<>();
        for (UserInfoBean user : users) {
            names.add(user.getAccount());
        }
        lvAccounts.setAdapter(new ArrayAdapter<String>(context,
                OutilTool.getIdByName("ry_item_account", "layout", context), android.R.id.text1, names));
        // Hidden again on every show, so a drop-down left open by an earlier showing does not come
        // back open.
        lvAccounts.setVisibility(View.GONE);
        if (!users.isEmpty()) {
            fill(users.get(0));
        }
    }

    private void login() {
        // Both fields are trimmed, so spaces alone count as empty and get the prompt.
        account = etAccount.getText().toString().trim();
        pwd = etPwd.getText().toString().trim();
        if (TextUtils.isEmpty(account)) {
            showToast("请输入账号");
            return;
        }
        if (TextUtils.isEmpty(pwd)) {
            showToast("请输入密码");
            return;
        }
        // Only the password is encrypted here. The account goes to the presenter as typed, after
        // trimming.
        presenter.loginAccount(context, rManager, account, OutilTool.encryptByPublic(pwd), init, loginListener);
    }

    private void showToast(String text) {
        // One message dialog is made lazily and reused. A new message is dropped while that dialog
        // is still showing.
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
    public void loginOnsuccess(TgPlatFormListener listener, Bundle bundle) {
        dismiss();
        // The list keeps the trimmed password as typed, not the encrypted form, because fill()
        // puts it straight back into the field.
        SPUtils.putUserToList(context, account, pwd, false);
        SPUtils.put(context, "isFristRyUser", false);
        // Code 2 marks a result from account login. Phone registration reports 1.
        realNameListener.onCallback_sucees(2, bundle);
    }

    @Override
    public void setOnfailture(int type, String error) {
        showToast(error);
    }

    @Override
    public void registOnsuccess(TgPlatFormListener listener, Bundle bundle) {
    }

    @Override
    public void setAutoAccount(TgPlatFormListener listener, Bundle bundle, String name, String pass) {
    }

    @Override
    public void findTempAccountSuccess(Bundle bundle) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open drop-down and uses up the key. Only when the list is hidden
        // does back reach the dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK && lvAccounts.getVisibility() == View.VISIBLE) {
            lvAccounts.setVisibility(View.GONE);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
