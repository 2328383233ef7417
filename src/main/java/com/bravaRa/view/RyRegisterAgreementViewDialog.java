/*
 * A dialog that shows the registration agreement page in a WebView and reports the user's choice
 * once. Both buttons dismiss the dialog before calling the ZSResultListener, so the listener can
 * change whatever is under the dialog.
 */
package com.bravaRa.view;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bravaRa.view.com.RyComDialog;
import com.lanvadex.means.OutilString;
import com.lanvadex.means.OutilTool;
import com.lanvadex.msdk.api.InitBeanmayi;
import com.lanvadex.msdk.api.listener.ZSResultListener;

/**
 * The user registration agreement. "Agree" answers onSuccess, "disagree" onFailture.
 */
public class RyRegisterAgreementViewDialog extends RyComDialog {
    private Context context;
    private ZSResultListener listener;
    private InitBeanmayi init;

    public RyRegisterAgreementViewDialog(Context context, ZSResultListener listener, InitBeanmayi init) {
        super(context);
        this.context = context;
        this.listener = listener;
        this.init = init;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(OutilTool.getIdByName("ry_register_agreement_dialog", "layout", context));
        WebView webView = (WebView) findViewById(OutilTool.getIdByName("wv_agreement", "id", context));
        // With a plain WebViewClient set, links on the agreement page open inside this WebView and
        // are not handed to an outside browser.
        webView.setWebViewClient(new WebViewClient());
        // The query carries the game, package and app ids from init, plus the fixed values osid=1
        // and ac=Agreement. init must be set, or this line throws.
        webView.loadUrl(OutilString.WebViewUrl + "?gid=" + init.getGameid() + "&pkid=" + init.getPkid()
                + "&appid=" + init.getAppid() + "&osid=1&ac=Agreement");
        findViewById(OutilTool.getIdByName("tv_agree", "id", context)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.onSuccess(new Bundle());
            }
        });
        findViewById(OutilTool.getIdByName("tv_disagree", "id", context)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Disagreeing gives a message instead of a bundle. RyRegisterPhoneViewDialog uses
                // it to untick its agreement box.
                listener.onFailture("未同意用户注册协议");
            }
        });
    }
}
