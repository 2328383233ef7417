/*
 * Shows a web page in a dialog with a title bar and a close button, and lets the page's script
 * call back into Java. The URL and title may be given before or after the dialog is shown. Before
 * onCreate has found the WebView, setWebUrl only stores them; after that, each call reloads.
 * JavaScript and DOM storage are on. The plain WebViewClient keeps link navigation inside this
 * WebView instead of handing it to a browser.
 */
package com.bravaRa.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.bravaRa.view.com.RyComDialog;
import com.lanvadex.means.OutilTool;
import com.lanvadex.msdk.BaseZHwanCore;
import com.lanvadex.msdk.api.listener.ZSResultListener;

/**
 * A titled page of the SDK's web site (message centre, service, gifts, complaints, notices). The
 * page reaches the SDK through the "android" bridge: fromWebClose closes the dialog, messageRead
 * tells the listener that one message was read.
 */
public class RyWebViewDialog extends RyComDialog {
    private Context mContext;
    private ZSResultListener listener;
    private String url, title;
    private WebView webView;

    public RyWebViewDialog(Context context) {
        this(context, null);
    }

    public RyWebViewDialog(Context context, ZSResultListener listener) {
        super(context);
        this.mContext = context;
        this.listener = listener;
    }

    /** Set before show(); a shown dialog loads the new page at once. */
    public void setWebUrl(String url, String title) {
        this.url = url;
        this.title = title;
        // webView is null until onCreate runs, so before the first show() the values are only
        // stored and onCreate's load() uses them.
        if (webView != null) {
            load();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(OutilTool.getIdByName("ry_web_view_dialog", "layout", mContext));
        webView = (WebView) findViewById(OutilTool.getIdByName("wv_web_content", "id", mContext));
        findViewById(OutilTool.getIdByName("iv_web_close", "id", mContext)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        // Script on the page sees the WebBridge object as window.android; only its
        // @JavascriptInterface methods can be called.
        webView.addJavascriptInterface(new WebBridge(), "android");
        load();
    }

    /**
     * The title is set even when url is null, so a call with only a title still updates the bar
     * while the current page stays.
     */
    private void load() {
        ((TextView) findViewById(OutilTool.getIdByName("tv_web_title", "id", mContext))).setText(title);
        if (url != null) {
            BaseZHwanCore.sendLog("RyWebViewDialog: " + url);
            webView.loadUrl(url);
        }
    }

    public class WebBridge {
        @JavascriptInterface
        public void fromWebClose(int code, String data) {
            // Bridge methods are called on a WebView background thread, not the UI thread, so the
            // dismiss is posted to the main looper; the code and data arguments are not used.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            });
        }

        @JavascriptInterface
        public void messageRead(final String messageId) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // With the one-argument constructor listener is null and read notices are
                    // dropped; the Bundle holds only the message id under "id".
                    if (listener != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString("id", messageId);
                        listener.onSuccess(bundle);
                    }
                }
            });
        }
    }
}
