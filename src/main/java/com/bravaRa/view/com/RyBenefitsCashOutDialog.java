/*
 * Shows a cash-out dialog for a benefit activity. It displays the balance it was given, asks the
 * server for the payout methods and amounts, and builds one radio button per option in two radio
 * groups. onCreate binds the views and listeners before it starts the config request, so the
 * callback always has both groups to fill. Each generated button takes the server option's id as
 * its view id, so each group's checked id is sent straight to submitCashOut. A successful submit
 * either closes the dialog with a message or opens a follow-account dialog built from the reply.
 */
package com.bravaRa.view.com;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lanvadex.core.RequestCallBack;
import com.lanvadex.core.RequestManager;
import com.lanvadex.means.OutilTool;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RyBenefitsCashOutDialog extends RyComDialog {
    private Context mContext;
    private View rootView;
    private ImageView ivClose;
    private TextView tvBalance;
    private RadioGroup rgCashOutType;
    private RadioGroup rgCashOutMoney;
    private Button btnCashOutSubmit;
    /**
     * Used only for the balance text; the submit sends option ids, not this amount.
     */
    private double mBalance;
    /**
     * Selects which activity's cash-out options the config request returns.
     */
    private int mBenefitActivityId;
    /**
     * Supplied by the caller and used for both the config fetch and the submit.
     */
    private RequestManager mRequestManager;

    public RyBenefitsCashOutDialog(Context context, RequestManager requestManager, double balance, int benefitActivityId) {
        super(context);
        this.mContext = context;
        this.mBalance = balance;
        this.mRequestManager = requestManager;
        this.mBenefitActivityId = benefitActivityId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme comes from a style resource looked up by name in the context's package.
        getContext().setTheme(OutilTool.getIdByName("ry_style_dialog", "style", mContext.getPackageName(), mContext));
        rootView = View.inflate(mContext, OutilTool.getIdByName("ry_benefits_cash_out_dialog", "layout", mContext.getPackageName(), mContext), null);
        setContentView(rootView);
        // Taps outside do not close the dialog; the close icon and a successful plain-text submit
        // reply do.
        this.setCanceledOnTouchOutside(false);
        initView();
        initEvent();
        // The request starts after initView, because its callback adds buttons to rgCashOutType
        // and rgCashOutMoney.
        getCashOutConfig();
    }

    private void initView() {
        ivClose = (ImageView) rootView.findViewById(OutilTool.getIdByName("iv_close", "id", mContext.getPackageName(), mContext));
        // Unlike the ivClose lookup, these lookups use the overload that takes no package name.
        tvBalance = (TextView) rootView.findViewById(OutilTool.getIdByName("tv_balance", "id", mContext));
        // Java's double-to-string conversion formats the balance, so 12.5 shows as "￥ 12.5 元" and
        // 10 shows as "￥ 10.0 元".
        tvBalance.setText("￥ " + mBalance + " 元");
        rgCashOutType = (RadioGroup) rootView.findViewById(OutilTool.getIdByName("rg_cash_out_type", "id", mContext));
        rgCashOutMoney = (RadioGroup) rootView.findViewById(OutilTool.getIdByName("rg_cash_out_money", "id", mContext));
        btnCashOutSubmit = (Button) rootView.findViewById(OutilTool.getIdByName("btn_cash_out_submit", "id", mContext));
    }


    private void initEvent() {
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        btnCashOutSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cashOutSubmit();
            }
        });
    }

    private void getCashOutConfig() {
        mRequestManager.getCashOutConfig(mBenefitActivityId, new RequestCallBack() {
            @Override
            public void onRequestSuccess(String data) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // The groups are filled only when "status" is true; a false or missing status
                    // leaves both empty and shows no message.
                    if (jsonObject.optBoolean("status")) {
                        JSONObject infoObject = jsonObject.optJSONObject("info");
                        JSONArray cashOutTypeConfigArray = infoObject.optJSONArray("paytype");
                        // Each "paytype" entry becomes one button whose id is the entry's "id";
                        // for example, {"id":3} gives a button that reports checked id 3, and a
                        // missing id becomes 0 through optInt.
                        for (int i = 0; i < cashOutTypeConfigArray.length(); i++) {
                            JSONObject cashOutTypeConfigObject = cashOutTypeConfigArray.optJSONObject(i);
                            RadioButton radioButton = new RadioButton(mContext);
                            radioButton.setId(cashOutTypeConfigObject.optInt("id"));
                            radioButton.setText(cashOutTypeConfigObject.optString("name"));
                            // Padding and margins are raw pixel values, not dp.
                            radioButton.setPadding(16, 8, 16, 8);
                            radioButton.setBackgroundResource(OutilTool.getIdByName("radio_group_selector", "drawable", mContext));
                            // The same selector drawable serves as both the background and the
                            // button image.
                            radioButton.setButtonDrawable(OutilTool.getIdByName("radio_group_selector", "drawable", mContext));
                            RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
                            layoutParams.setMargins(4, 4, 4, 4);
                            rgCashOutType.addView(radioButton, layoutParams);
                        }
                        // Amount options are built the same way into the second group, so its
                        // checked id is the amount option's server id.
                        JSONArray moneyConfigArray = infoObject.optJSONArray("data");
                        for (int i = 0; i < moneyConfigArray.length(); i++) {
                            JSONObject moneyConfigObject = moneyConfigArray.optJSONObject(i);
                            RadioButton radioButton = new RadioButton(mContext);
                            radioButton.setId(moneyConfigObject.optInt("id"));
                            radioButton.setText(moneyConfigObject.optString("name"));
                            radioButton.setPadding(16, 8, 16, 8);
                            radioButton.setBackgroundResource(OutilTool.getIdByName("radio_group_selector", "drawable", mContext));
                            radioButton.setButtonDrawable(OutilTool.getIdByName("radio_group_selector", "drawable", mContext));
                            RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
                            layoutParams.setMargins(4, 4, 4, 4);
                            rgCashOutMoney.addView(radioButton, layoutParams);
                        }
                    }
                } catch (JSONException exception) {
                    exception.printStackTrace();
                }
            }

            @Override
            public void onRequestError(String data) {
            }

            @Override
            public void onRequestTimeout(String data) {
            }
        });
    }

    private void cashOutSubmit() {
        // getCheckedRadioButtonId returns -1 when nothing is checked, so both a method and an
        // amount must be chosen; otherwise a toast asks for both.
        if (rgCashOutType.getCheckedRadioButtonId() == -1 || rgCashOutMoney.getCheckedRadioButtonId() == -1) {
            OutilTool.showTost_zs(mContext, "请选择提现方式和提现金额");
            return;
        }

        // Both ids are the server ids assigned to the buttons in getCashOutConfig.
        mRequestManager.submitCashOut(rgCashOutType.getCheckedRadioButtonId(), rgCashOutMoney.getCheckedRadioButtonId(), new RequestCallBack() {
            @Override
            public void onRequestSuccess(String data) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    if (jsonObject.optBoolean("status")) {
                        // When "info" is a plain string, the dialog closes and the text is toasted
                        // on the top activity instead of this dialog's context.
                        if (jsonObject.opt("info") instanceof String) {
                            close();
                            OutilTool.showTost_zs(OutilTool.getTopActivityInstance(), jsonObject.optString("info"));
                        } else {
                            // Otherwise "info" is an object whose "msg" and "num" fill a
                            // follow-account dialog, and this dialog stays open under it.
                            JSONObject infoObject = jsonObject.optJSONObject("info");
                            RyFollowOfficialAccountDialog dialog = new RyFollowOfficialAccountDialog(mContext, infoObject.optString("msg"), infoObject.optString("num"));
                            dialog.show();
                        }
                    } else {
                        // When status is false, the server's "info" text is shown as the error
                        // toast.
                        OutilTool.showTost_zs(mContext, jsonObject.optString("info"));
                    }
                } catch (JSONException exception) {
                    // A parse failure is only logged, and the user sees no message.
                    exception.printStackTrace();
                }
            }

            @Override
            public void onRequestError(String data) {

            }

            @Override
            public void onRequestTimeout(String data) {

            }
        });
    }

}
