/*
 * singalPay registers the order. On a true status the "info" URL goes to PayWebDialog; on a false
 * one, "info" is shown as the reason in a notice. Every path ends in one listener call:
 * payCallback with 1 or 2, or LoginOutCallback when the server reports an expired login and the
 * player chooses to log in. When the config's isReport is "1", the order is saved before the
 * cashier opens and reported after it answers.
 */
package com.bravaRa.view.presenter;

import android.content.Context;
import android.os.Bundle;

import com.bravaRa.view.com.PayWebDialog;
import com.bravaRa.view.com.dialog.ry_hxmayi_SdkDialog_logout;
import com.bravaRa.view.imview.RyPayView;
import com.lanvadex.core.RequestCallBack;
import com.lanvadex.core.RequestManager;
import com.lanvadex.means.OutilString;
import com.lanvadex.means.OutilTool;
import com.lanvadex.msdk.BaseZHwanCore;
import com.lanvadex.msdk.api.listener.TgPlatFormListener;
import com.lanvadex.msdk.api.listener.TgSdkResultListener;
import com.soldano.report.ReportData;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ordinary (not mini-program) pay: registers the order, opens the cashier page the server answers
 * with ("info" holds its URL) and reports the result through payCallback (1 paid, 2 not).
 */
public class PayPresenter extends RyBasePresenter<RyPayView> {
	public PayPresenter(RyPayView view, Context context) {
	}

	public void singalPay(final Context context, final HashMap<String, String> info, final TgPlatFormListener listener,
			RequestManager requestManager) {
		requestManager.payRegist(info, new RequestCallBack() {
			@Override
			public void onRequestSuccess(String content) {
				try {
					JSONObject jsonObj = new JSONObject(content);
					if (jsonObj.getBoolean("status")) {
						openCashier(context, info, jsonObj.getString("info"), listener);
					} else {
						showPayErrorDialog(context, jsonObj.getString("info"), listener);
					}
				} catch (JSONException e) {
					// Malformed JSON or a missing status or info key fails the payment with code 2
					// and an errorMessage; no dialog is shown.
					Bundle bundle = new Bundle();
					bundle.putString("errorMessage", "支付失败");
					listener.payCallback(2, bundle);
				}
			}

			@Override
			public void onRequestError(String errorMsg) {
				// On a network failure, a toast shows the error, then the payment fails with code
				// 2 and an empty Bundle.
				OutilTool.showTost_zs(context, "网络错误" + errorMsg);
				listener.payCallback(2, new Bundle());
			}

			@Override
			public void onRequestTimeout(String errorMsg) {
				OutilTool.showTost_zs(context, "网络请求超时" + errorMsg);
				listener.payCallback(2, new Bundle());
			}
		}, true);
	}

	private void openCashier(final Context context, final HashMap<String, String> info, String payUrl,
			final TgPlatFormListener listener) {
		// For example, payName "wx" gives "H5-wx"; a missing payName gives "H5-null".
		final String channelCode = "H5-" + info.get("payName");
		// isReport must be exactly "1"; any other value or a missing key turns reporting off.
		final boolean report = "1".equals(OutilTool.readPropertites(context, OutilString.CONFIG_FILE).getProperty("isReport"));
		if (report) {
			ReportData.saveReportData(context, info, channelCode, info.get("gameOrder"));
		}
		new PayWebDialog(context, payUrl, new TgSdkResultListener() {
			@Override
			public void onCallback(int code, Bundle bundle) {
				if (code != 1) {
					// PayWebDialog always passes a new Bundle, so the reason can be added to it; a
					// paid result (1) goes on unchanged.
					bundle.putString("errorMessage", "支付取消");
				}
				listener.payCallback(code, bundle);
				if (report) {
					// The report is sent after the game has heard the result, for paid and
					// cancelled orders alike.
					new ReportData().sendReportPay(context, info, channelCode, info.get("gameOrder"));
				}
			}
		}).show();
	}

	private void showPayErrorDialog(Context context, final String debuginfo, final TgPlatFormListener listener) {
		// Only this exact server text, the expired-login message, counts as a logout case; it
		// shows the close mark and relabels the button.
		final boolean isLogout = "登录信息已过期，请重新登录".equals(debuginfo);
		new ry_hxmayi_SdkDialog_logout(context, new TgSdkResultListener() {
			@Override
			public void onCallback(int code, Bundle bundle) {
				BaseZHwanCore.sendLog(debuginfo);
				Bundle result = new Bundle();
				result.putString("errorMessage", debuginfo);
				// On an expired login, the button (1) sends LoginOutCallback. The close mark (2),
				// or the only button for any other message, fails the payment with code 2. Both
				// paths carry the server text as errorMessage.
				if (isLogout && code == 1) {
					listener.LoginOutCallback(1, result);
				} else {
					listener.payCallback(2, result);
				}
			}
		}, true, "充值限制", debuginfo, isLogout ? "去登录" : "确定", isLogout).show();
	}
}
