/*
 * Collects a name and an ID number, checks that both are non-empty, and sends them with realname.
 * A successful answer is written to the per-user preferences file and the dialog closes. Then the
 * follow-ups run: an online-time update for minors, the float menu's red dot, a fresh age query,
 * and the listener. Every failure, from an empty field to a network error or a malformed answer,
 * is shown in one RyShowActionDialog that stays until its OK is pressed.
 */
package com.bravaRa.view.com;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.lanvadex.core.RequestCallBack;
import com.lanvadex.core.RequestManager;
import com.lanvadex.core.floatview.view.FloatMenuView;
import com.lanvadex.core.floatview.view.FloatViewManager;
import com.lanvadex.means.OutilTool;
import com.lanvadex.msdk.api.GameTimeStatisticUtil;
import com.lanvadex.msdk.api.LoginInfomayi;
import com.lanvadex.msdk.api.listener.RealNameSingleListener;

import org.json.JSONObject;

/**
 * Real-name form: name and ID number go to the server; the answer is stored like the user
 * centre's (age_certification 2 adult, 1 minor with its play-time limit). The listener, when
 * given, hears onCallback_sucees(1, {is_adult}).
 */
public class RyUserInfoRealNameDialog extends RyComDialog {

	private Context mContext;
	private RequestManager requestManager;
	private RealNameSingleListener listener;
	private EditText etName, etIdCard;
	/**
	 * Created on first need and reused for every message.
	 */
	private RyShowActionDialog tgShowActionDialog;

	public RyUserInfoRealNameDialog(Context context, RequestManager requestManager, RealNameSingleListener listener) {
		super(context);
		this.mContext = context;
		this.requestManager = requestManager;
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(OutilTool.getIdByName("ry_user_info_real_name_dialog", "layout", mContext));
		etName = (EditText) findViewById(OutilTool.getIdByName("et_real_name", "id", mContext));
		etIdCard = (EditText) findViewById(OutilTool.getIdByName("et_real_id_card", "id", mContext));
		findViewById(OutilTool.getIdByName("tv_real_name_submit", "id", mContext)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
		findViewById(OutilTool.getIdByName("iv_real_name_close", "id", mContext)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	private void submit() {
		// Trimmed, so a field of only spaces counts as empty.
		String name = etName.getText().toString().trim();
		String idCard = etIdCard.getText().toString().trim();
		if (TextUtils.isEmpty(name)) {
			showToast("请输入真实名字");
			return;
		}
		if (TextUtils.isEmpty(idCard)) {
			showToast("请输入证件号码");
			return;
		}
		requestManager.realname(name, idCard, false, new RequestCallBack() {
			@Override
			public void onRequestSuccess(String content) {
				try {
					JSONObject jsonObject = new JSONObject(content);
					// A false or missing status shows the server's "info" text and stops; nothing
					// is stored.
					if (!jsonObject.optBoolean("status")) {
						showToast(jsonObject.optString("info"));
						return;
					}
					// info is itself a JSON object encoded as a string, so it is parsed a second
					// time.
					JSONObject object = new JSONObject(jsonObject.optString("info"));
					// A non-empty message is kept with two spaces after it, e.g. "ok" gives "ok  "
					// before the verdict text; an empty one adds nothing.
					String message = TextUtils.isEmpty(object.optString("message")) ? "" : object.optString("message") + "  ";
					boolean isAdult = object.optInt("is_adult") == 1;
					String uid = LoginInfomayi.zhognshangUid;
					// One preferences file per user, e.g. uid "42" gives "game_time_data_42".
					SharedPreferences.Editor editor = mContext.getSharedPreferences("game_time_data_" + uid, Context.MODE_PRIVATE).edit();
					if (isAdult) {
						editor.putInt("age_certification", GameTimeStatisticUtil.AGE_ADULT);
					} else {
						// child_msg is also a JSON string. If it is missing, new JSONObject("")
						// throws, the catch shows the error message and apply() never runs, so
						// nothing is stored.
						JSONObject minor = new JSONObject(object.optString("child_msg"));
						editor.putString("game_time_limit_alert_message", minor.optString("msg1"));
						editor.putInt("game_limit_time", minor.optInt("today_login_time"));
						editor.putInt("age_certification", GameTimeStatisticUtil.AGE_MINOR);
					}
					// apply() updates the in-memory values at once and writes the file later, so
					// later reads of this file already see the new values.
					editor.apply();
					dismiss();
					OutilTool.showTost_zs(mContext, message + (isAdult ? "你已认证为成年玩家" : "你已认证为未成年玩家"));
					if (!isAdult) {
						GameTimeStatisticUtil.updateOnlineTime(mContext, uid, requestManager);
					}
					// The red dot is refreshed only while the floating menu is on screen.
					if (FloatViewManager.getFloatManager(mContext).isShowing()) {
						FloatMenuView.updateRedDot(uid, mContext);
					}
					requestManager.getUserAge(mContext, uid);
					if (listener != null) {
						Bundle bundle = new Bundle();
						bundle.putBoolean("is_adult", isAdult);
						listener.onCallback_sucees(1, bundle);
					}
				} catch (Exception e) {
					// Any exception in the block lands here, including one from the follow-up
					// calls after dismiss().
					showToast("返回错误");
				}
			}

			@Override
			public void onRequestError(String errorMsg) {
				showToast("网络错误");
			}

			@Override
			public void onRequestTimeout(String errorMsg) {
				showToast("网络超时");
			}
		});
	}

	private void showToast(String text) {
		// Only one message shows at a time: while the dialog is open, a new text is dropped, not
		// queued.
		if (tgShowActionDialog == null) {
			tgShowActionDialog = new RyShowActionDialog(mContext);
		}
		if (!tgShowActionDialog.isShowing()) {
			tgShowActionDialog.show();
			// The text is set after show(), when the TextView exists; setCancelable(false) leaves
			// OK as the only way out.
			tgShowActionDialog.setActionText(text);
			tgShowActionDialog.setCancelable(false);
		}
	}
}
