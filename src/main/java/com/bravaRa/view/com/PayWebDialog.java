/*
 * Runs one payment in a WebView and gives the caller at most one answer. Ordinary http and https
 * links load inside the WebView; any other scheme is taken as a request to open a payment app. The
 * answer comes either from the page's bridge call or from the back key. Both go through finish,
 * which lets only the first one through and dismisses before calling the listener.
 */
package com.bravaRa.view.com;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanvadex.means.OutilTool;
import com.lanvadex.msdk.BaseZHwanCore;
import com.lanvadex.msdk.api.listener.TgSdkResultListener;

/**
 * The cashier page of a registered order. Links to the WeChat / Alipay apps open those apps when
 * installed. The page ends through the "android" bridge: fromWebClose(1, …) means paid and
 * answers code 1, any other code (and the back key) answers code 2.
 */
public class PayWebDialog extends RyComDialog {

	private Context mContext;
	private String url;
	private TgSdkResultListener listener;
	/**
	 * Set by the first finish call; later calls return at once, so the listener hears at most one
	 * code.
	 */
	private boolean answered;

	public PayWebDialog(Context context, String url, TgSdkResultListener listener) {
		super(context);
		this.mContext = context;
		this.url = url;
		this.listener = listener;
		// Touching outside cannot close the dialog, so it ends only through finish.
		setCanceledOnTouchOutside(false);
	}

	/** True when the app with this package name is installed. */
	public static boolean checkAppInstalled(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(OutilTool.getIdByName("ry_pay_dialog", "layout", mContext));
		findViewById(OutilTool.getIdByName("zapaywebView_loadingLinear", "id", mContext)).setVisibility(View.GONE);
		findViewById(OutilTool.getIdByName("myProgressBar", "id", mContext)).setVisibility(View.INVISIBLE);
		WebView webView = (WebView) findViewById(OutilTool.getIdByName("zspaywebView", "id", mContext));
		webView.setVisibility(View.VISIBLE);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String link) {
				// Returning false lets the WebView load the page itself; returning true stops it,
				// so app links never load as pages.
				if (link.startsWith("http:") || link.startsWith("https:")) {
					return false;
				}
				openApp(link);
				return true;
			}
		});
		webView.addJavascriptInterface(new PayBridge(), "android");
		BaseZHwanCore.sendLog("PayWebDialog: " + url);
		webView.loadUrl(url);
	}

	private void openApp(String link) {
		boolean weixin = link.startsWith("weixin:");
		// Any scheme other than weixin: is taken to mean Alipay, e.g. a link starting "alipays:"
		// checks the Alipay package.
		String pkg = weixin ? "com.tencent.mm" : "com.eg.android.AlipayGphone";
		if (!checkAppInstalled(mContext, pkg)) {
			OutilTool.showTost_zs(mContext, weixin ? "需要安装微信" : "需要安装支付宝");
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
		// NEW_TASK lets startActivity work when mContext is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}

	private void finish(int code) {
		if (answered) {
			return;
		}
		answered = true;
		dismiss();
		listener.onCallback(code, new Bundle());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A held back key repeats with rising repeat counts; only the first press answers, and
		// returning true consumes the event so the dialog is not also cancelled.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish(2);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public class PayBridge {
		@JavascriptInterface
		public void fromWebClose(final int code, String data) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					// Maps the page's code to the two answers: 1 stays 1, anything else (0, 3, -1)
					// becomes 2. It is posted to the main looper because bridge calls arrive on a
					// background thread.
					finish(code == 1 ? 1 : 2);
				}
			});
		}
	}
}
