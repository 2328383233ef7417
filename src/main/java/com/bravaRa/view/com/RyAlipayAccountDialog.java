/*
 * Opens with the layout's own message, then asks the server for the Alipay account. When the
 * answer has a non-empty "info", that text is shown instead. The bind link replaces this dialog
 * with a RyWebViewDialog, and the close mark simply dismisses.
 */
package com.bravaRa.view.com;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bravaRa.view.RyWebViewDialog;
import com.lanvadex.core.RequestCallBack;
import com.lanvadex.core.RequestManager;
import com.lanvadex.means.OutilString;
import com.lanvadex.means.OutilTool;
import com.lanvadex.msdk.api.LoginInfomayi;
import com.lanvadex.msdk.api.sdk.ZsPlatform;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shown when cash-out finds no Alipay account: the server's reason, and a link to the benefits
 * page where the account is bound.
 */
public class RyAlipayAccountDialog extends RyComDialog {

	private Context mContext;
	private RequestManager requestManager;
	private TextView tvMessage;

	public RyAlipayAccountDialog(Context context, RequestManager requestManager) {
		super(context);
		this.mContext = context;
		this.requestManager = requestManager;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(OutilTool.getIdByName("ry_alipay_account_dialog", "layout", mContext));
		tvMessage = (TextView) findViewById(OutilTool.getIdByName("tv_alipay_message", "id", mContext));
		findViewById(OutilTool.getIdByName("tv_alipay_bind", "id", mContext)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RyWebViewDialog dialog = new RyWebViewDialog(mContext);
				// The query carries the logged-in user's uid and token, the game id and pkid, plus
				// osid=1 and ac=BindAlipay. For example, uid 5, token t, gid 9 and pkid 3 give
				// "?uid=5&token=t&gid=9&pkid=3&osid=1&ac=BindAlipay". The web dialog has no
				// listener, so read notices from that page are dropped.
				dialog.setWebUrl(OutilString.RED_PACKET_BENEFIT_WEB + "?uid=" + LoginInfomayi.zhognshangUid + "&token="
						+ LoginInfomayi.zhognshangToken + "&gid=" + LoginInfomayi.gameId + "&pkid=" + ZsPlatform.init.getPkid()
						+ "&osid=1&ac=BindAlipay", "绑定支付宝");
				// setWebUrl ran before show(), so the values are only stored and the web dialog's
				// onCreate loads them.
				dialog.show();
				dismiss();
			}
		});
		findViewById(OutilTool.getIdByName("iv_alipay_close", "id", mContext)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		requestManager.getAlipayAccount(new RequestCallBack() {
			@Override
			public void onRequestSuccess(String content) {
				try {
					String info = new JSONObject(content).optString("info");
					if (!TextUtils.isEmpty(info)) {
						tvMessage.setText(info);
					}
				} catch (JSONException e) {
					// An unparseable answer prints the stack trace and leaves the default message.
					e.printStackTrace();
				}
			}

			// Network errors and timeouts leave the default message in place.
			@Override
			public void onRequestError(String errorMsg) {
			}

			@Override
			public void onRequestTimeout(String errorMsg) {
			}
		});
	}
}
