/*
 * A pay dialog that shows the goods name, money and game order from payInfo. On pay it checks that
 * WeChat is installed, turns orderAnswer into a bundle for RyPayMinProgramPlugin and waits for its
 * result receiver. Every way out, whether closing, back, no WeChat, bad JSON or the result itself,
 * dismisses the dialog and calls listener.payCallback. Payment reporting runs only after a result,
 * and only when the config file says so.
 */
package com.bravaRa.view;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.bravaRa.view.com.PayWebDialog;
import com.bravaRa.view.com.RyComDialog;
import com.lanvadex.means.OutilString;
import com.lanvadex.means.OutilTool;
import com.lanvadex.msdk.BaseZHwanCore;
import com.lanvadex.msdk.api.listener.TgPlatFormListener;
import com.soldano.report.ReportData;
import com.soldano.wxminpay.ResponseParams;
import com.soldano.wxminpay.RyPayMinProgramPlugin;
import com.soldano.wxminpay.RyReceivePayResult;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows a registered order and pays it in the WeChat mini program. orderAnswer is the "info" of
 * the order registration (appid, userName, path, miniprogramType). The result answers payCallback
 * 1 (respCode "00") or 2; closing answers 2.
 */
public class RyWXMinPayDialog extends RyComDialog {
    private Context mContext;
    /**
     * This dialog reads the goodsName, money and gameOrder keys. The whole map is also passed to
     * ReportData.
     */
    private HashMap<String, String> payInfo;
    private String orderAnswer;
    private TgPlatFormListener listener;

    public RyWXMinPayDialog(Context context, HashMap<String, String> payInfo, String orderAnswer, TgPlatFormListener listener) {
        super(context);
        this.mContext = context;
        this.payInfo = payInfo;
        this.orderAnswer = orderAnswer;
        this.listener = listener;
        // Touching outside does not close it, so every close goes through cancel() or the pay
        // result and always answers the listener.
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(OutilTool.getIdByName("ry_wx_min_pay_dialog", "layout", mContext));
        ((TextView) findViewById(id("tv_wx_goods"))).setText("商品：" + payInfo.get("goodsName"));
        ((TextView) findViewById(id("tv_wx_money"))).setText("金额：" + payInfo.get("money") + "元");
        ((TextView) findViewById(id("tv_wx_order"))).setText("订单号：" + payInfo.get("gameOrder"));
        findViewById(id("tv_wx_pay")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay();
            }
        });
        findViewById(id("iv_wx_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel("支付取消");
            }
        });
    }

    private int id(String name) {
        return OutilTool.getIdByName(name, "id", mContext);
    }

    /**
     * Dismisses first and then answers 2, with the reason stored under errorMessage.
     */
    private void cancel(String message) {
        dismiss();
        Bundle bundle = new Bundle();
        bundle.putString("errorMessage", message);
        listener.payCallback(2, bundle);
    }

    private void pay() {
        if (!PayWebDialog.checkAppInstalled(mContext, "com.tencent.mm")) {
            OutilTool.showTost_zs(mContext, "需要安装微信");
            cancel("需要安装微信");
            return;
        }
        Bundle bundle = new Bundle();
        try {
            // optString and optInt give "" and 0 for missing keys, so only text that is not a JSON
            // object leads to a payment failure.
            JSONObject object = new JSONObject(orderAnswer);
            bundle.putString("appId", object.optString("appid"));
            bundle.putString("userName", object.optString("userName"));
            bundle.putString("path", object.optString("path"));
            bundle.putInt("miniProgramType", object.optInt("miniprogramType"));
            bundle.putString("gameOrder", payInfo.get("gameOrder"));
        } catch (JSONException e) {
            cancel("支付失败");
            return;
        }
        // The receiver is set before pay() is called, so the result goes to this dialog's
        // listener.
        RyPayMinProgramPlugin.getInstance().init(mContext).setCallResultReceiver(new RyReceivePayResult() {
            @Override
            public void onPayTransResult(ResponseParams responseParams) {
                dismiss();
                BaseZHwanCore.sendLog("小程序支付结果:" + responseParams.respCode + " " + responseParams.respMsg);
                Bundle result = new Bundle();
                // Only respCode "00" counts as paid. Any other code answers 2, with respMsg as the
                // error message.
                boolean paid = "00".equals(responseParams.respCode);
                if (!paid) {
                    result.putString("errorMessage", responseParams.respMsg);
                }
                listener.payCallback(paid ? 1 : 2, result);
                // The report runs after the game has been answered, for paid and unpaid results
                // alike, and only when the config property isReport is exactly "1".
                if ("1".equals(OutilTool.readPropertites(mContext, OutilString.CONFIG_FILE).getProperty("isReport"))) {
                    ReportData.saveReportData(mContext, payInfo, "微信小程序-ipaynow", payInfo.get("gameOrder"));
                    new ReportData().sendReportPay(mContext, payInfo, "微信小程序-ipaynow", payInfo.get("gameOrder"));
                }
            }
        }).pay(bundle);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back counts as a cancel, and only the first press of a held key counts.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            cancel("支付取消");
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
