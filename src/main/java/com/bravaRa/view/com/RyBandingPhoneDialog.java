/*
 * Collects a phone number and SMS code to bind a phone to the current account, with the layout
 * chosen by openType each time the dialog is shown. Requesting a code checks the number, starts a
 * 60-second countdown on the code button, and sends an update_phone SMS request. Submitting checks
 * both fields and sends the bind request, closing the dialog on success. Both requests carry the
 * account from stored user info and the device's ANDROID_ID, and every result is reported through
 * one shared RyShowActionDialog. Closing stops a running countdown and, for openType 1 with the
 * don't-remind toggle on, calls ignoreUserLoginDays.
 */
package com.bravaRa.view.com;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvadex.core.RequestCallBack;
import com.lanvadex.core.RequestManager;
import com.lanvadex.means.OutilTool;
import com.lanvadex.msdk.api.UserInfo;
import com.lanvadex.msdk.api.sdk.ZsPlatform;
import com.lanvadex.utils.KeyboardUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RyBandingPhoneDialog extends RyComDialog {

	private View rootView;

	private Context mContext;

	private RelativeLayout llRemind;

	private ImageView ivChecked, ivBack;

	/**
	 * 确定按钮
	 */
	private TextView tvSubmit, tvGetCode, tvAccount, tvMark;

	private EditText etPhone, etCode;

	/**
	 * Created anew by each code request; isCountTime tells whether it still needs cancelling.
	 */
	private CountDownTimer countDownTimer;

	/**
	 * Created on first need and shared by every message, whether validation or server result.
	 */
	RyShowActionDialog ryShowActionDialog;

	/**
	 * True from the first tick until finish or cancel; the back, success and dismiss paths cancel
	 * the timer only while it is true.
	 */
	private boolean isCountTime = false;
	/**
	 * Read only in show() and dismiss(). A value of 1 selects the low-security prompt with the
	 * don't-remind row, and any other value selects the plain account line. Set it before show()
	 * for it to take effect.
	 */
	private int openType = 0;
	private String account, phone;
	/**
	 * The don't-remind toggle; reset to false on every show() and acted on in dismiss() only when
	 * openType is 1.
	 */
	private boolean isNotRemaind = false;

	public RyBandingPhoneDialog(Context context) {
		super(context);
		this.mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getContext().setTheme(OutilTool.getIdByName("ry_style_dialog", "style", mContext.getPackageName(), mContext));
		rootView = View.inflate(mContext, OutilTool.getIdByName("ry_landport_banding_phone_dialog", "layout",
				mContext.getPackageName(), mContext), null);
		setContentView(rootView);

		initView();
		initEvent();

		// The account is loaded here and again in show(). The first super.show() runs this
		// onCreate before show() reloads it, so the show() value is the one the requests use.
		UserInfo userInfo = OutilTool.getUserInfo(mContext);
		if (!TextUtils.isEmpty(userInfo.getAccount())) {
			account = userInfo.getAccount();
		} else {
			account = "";
		}
	}

	private void initView() {
		llRemind = rootView.findViewById(
				OutilTool.getIdByName("rl_remind", "id", mContext.getPackageName(), mContext));
		ivChecked = rootView.findViewById(
				OutilTool.getIdByName("iv_checked", "id", mContext.getPackageName(), mContext));
		tvSubmit = rootView.findViewById(
				OutilTool.getIdByName("tv_submit", "id", mContext.getPackageName(), mContext));
		tvGetCode = rootView.findViewById(
				OutilTool.getIdByName("tv_checked_code", "id", mContext.getPackageName(), mContext));
		tvAccount = rootView.findViewById(
				OutilTool.getIdByName("tv_account", "id", mContext.getPackageName(), mContext));
		tvMark = rootView.findViewById(
				OutilTool.getIdByName("tv_mark", "id", mContext.getPackageName(), mContext));
		etPhone = findViewById(
				OutilTool.getIdByName("et_phone", "id", mContext.getPackageName(), mContext));
		etCode = findViewById(
				OutilTool.getIdByName("et_checked_code", "id", mContext.getPackageName(), mContext));
		ivBack = rootView.findViewById(
				OutilTool.getIdByName("iv_back", "id", mContext.getPackageName(), mContext));
		KeyboardUtils.setKeyboardOpen(etPhone);
		KeyboardUtils.setKeyboardOpen(etCode);
	}

	private void initEvent() {
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (countDownTimer != null) {
					if (isCountTime) {
						countDownTimer.cancel();
						isCountTime = false;
					}
				}
				dismiss();
			}
		});

		tvGetCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				getCheckCode();
			}
		});

		tvSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				submit();
			}
		});

		ivChecked.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flips the toggle and swaps its drawable by name; the choice reaches the server
				// only when the dialog is dismissed.
				isNotRemaind = !isNotRemaind;
				ivChecked.setImageResource(OutilTool.getIdByName(isNotRemaind ? "ry_ic_not_remind_select" : "ry_ic_not_remind_unselect",
						"drawable", mContext));
			}
		});
	}

	private void submit() {

		if (ryShowActionDialog == null) {
			ryShowActionDialog = new RyShowActionDialog(mContext);
		}

		phone = etPhone.getText().toString().trim();
		String checkedCode = etCode.getText().toString().trim();
		
		// Checks run in order: empty phone, empty code, then length. The first failure shows its
		// message and returns before any request.
		if (TextUtils.isEmpty(phone) && ryShowActionDialog != null && !ryShowActionDialog.isShowing()) {
			ryShowActionDialog.show();
			ryShowActionDialog.setActionText("请输入手机号");
			ryShowActionDialog.setCancelable(false);
			return;
		}

		if (TextUtils.isEmpty(checkedCode) && ryShowActionDialog != null && !ryShowActionDialog.isShowing()) {
			ryShowActionDialog.show();
			ryShowActionDialog.setActionText("请输入验证码");
			ryShowActionDialog.setCancelable(false);
			return;
		}

		// Only length is checked: the trimmed text must be exactly 11 characters, so 10 or 12 are
		// rejected and any 11 characters pass.
		if (phone.length() != 11 && ryShowActionDialog != null && !ryShowActionDialog.isShowing()) {
			ryShowActionDialog.show();
			ryShowActionDialog.setActionText("输入手机号码有误");
			ryShowActionDialog.setCancelable(false);
			return;
		}

		bandPhone(phone, checkedCode);
	}

	private void getCheckCode() {
		phone = etPhone.getText().toString().trim();
		if (ryShowActionDialog == null) {
			ryShowActionDialog = new RyShowActionDialog(mContext);
		}
		if (TextUtils.isEmpty(phone) && ryShowActionDialog != null && !ryShowActionDialog.isShowing()) {
			ryShowActionDialog.show();
			ryShowActionDialog.setActionText("请输入手机号");
			ryShowActionDialog.setCancelable(false);
			return;
		}

		if (phone.length() != 11 && ryShowActionDialog != null && !ryShowActionDialog.isShowing()) {
			ryShowActionDialog.show();
			ryShowActionDialog.setActionText("输入手机号码有误");
			ryShowActionDialog.setCancelable(false);
			return;
		}

		// Started before the SMS request and left running if the request fails. With 1000 ms ticks
		// the seconds come from integer division, so 59400 ms left shows 重新获取(59).
		countDownTimer = new CountDownTimer(60000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				tvGetCode.setClickable(false);
				tvGetCode.setEnabled(false);
				isCountTime = true;
				tvGetCode.setText("重新获取(" + millisUntilFinished / 1000 + ")");
			}

			@Override
			public void onFinish() {
				tvGetCode.setEnabled(true);
				tvGetCode.setClickable(true);
				tvGetCode.setText("重新获取");
				isCountTime = false;
			}
		}.start();

		getCode(phone);
	}

	public void getCode(String phone) {
		final RequestManager rm = new RequestManager(mContext);
		// ANDROID_ID is sent as the device identifier argument.
		String m_Imei = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		rm.Smcode(account, phone, m_Imei, "update_phone", new RequestCallBack() {
			@Override
			public void onRequestTimeout(String errorMsg) {
				showToast("请求超时");
			}

			@Override
			public void onRequestSuccess(String content) {
				try {
					// A missing status or info key makes getBoolean or getString throw, which
					// lands in the catch and shows the generic error.
					JSONObject jsonObj = new JSONObject(content);
					boolean status = jsonObj.getBoolean("status");
					String info = jsonObj.getString("info");
					if (status) {
						showToast(TextUtils.isEmpty(info) ? "验证码成功发送" : info);
					} else {
						showToast(TextUtils.isEmpty(info) ? "验证码发送失败" : info);
					}
				} catch (JSONException e) {
					showToast("请求出错");
				}
			}

			@Override
			public void onRequestError(String errorMsg) {
				showToast("请求出错" + errorMsg);
			}
		}, true);
	}

	public void bandPhone(String phone, String checkedCode) {
		final RequestManager rm = new RequestManager(mContext);
		String m_Imei = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		rm.Smbangding(checkedCode, account, phone, m_Imei, new RequestCallBack() {
			@Override
			public void onRequestTimeout(String errorMsg) {
				showToast("请求超时");
			}

			@Override
			public void onRequestSuccess(String content) {
				try {
					JSONObject jsonObj = new JSONObject(content);
					boolean status = jsonObj.getBoolean("status");
					String info = jsonObj.getString("info");
					if (status) {
						showToast(TextUtils.isEmpty(info) ? "绑定成功" : info);
						// On success the countdown stops and the dialog closes. On failure it
						// stays open so the user can retry.
						if (countDownTimer != null) {
							if (isCountTime) {
								countDownTimer.cancel();
								isCountTime = false;
							}
						}
						dismiss();
					} else {
						showToast(TextUtils.isEmpty(info) ? "绑定失败" : info);
					}
				} catch (JSONException e) {
					showToast("请求出错");
				}
			}

			@Override
			public void onRequestError(String errorMsg) {
				showToast("请求出错" + errorMsg);
			}
		}, true);
	}

	public void setOpenType(int openTypeValue) {
		this.openType = openTypeValue;
	}

	@Override
	public void show() {
		// super.show() runs onCreate on first display, so the views touched below exist only after
		// this call.
		super.show();
		tvGetCode.setEnabled(true);
		tvGetCode.setClickable(true);
		tvGetCode.setText("获取验证码");
		etPhone.setText("");
		etCode.setText("");
		phone = "";
		UserInfo userInfo = OutilTool.getUserInfo(mContext);
		if (!TextUtils.isEmpty(userInfo.getAccount())) {
			account = userInfo.getAccount();
		} else {
			account = "";
		}
		// With openType 1 and account abc the mark reads 账号abc安全级别低，请绑定手机 and the remind row is
		// visible. Otherwise the account line shows and the remind row is hidden but still takes
		// up its space.
		if (openType == 1) {
			tvMark.setVisibility(View.VISIBLE);
			tvMark.setText(String.format("账号%s安全级别低，请绑定手机", account));

			tvAccount.setVisibility(View.GONE);
			llRemind.setVisibility(View.VISIBLE);
		} else {
			tvAccount.setText(String.format("您将要绑定的账号是：%s", account));

			tvMark.setVisibility(View.GONE);
			tvAccount.setVisibility(View.VISIBLE);
			llRemind.setVisibility(View.INVISIBLE);
		}
		isNotRemaind = false;
		ivChecked.setImageResource(OutilTool.getIdByName(isNotRemaind ? "ry_ic_not_remind_select" : "ry_ic_not_remind_unselect",
				"drawable", mContext));
	}

	public void showToast(String show) {
		if (ryShowActionDialog == null) {
			ryShowActionDialog = new RyShowActionDialog(mContext);
		}
		// While a message is on screen a new one is dropped, not queued.
		if (ryShowActionDialog != null && !ryShowActionDialog.isShowing()) {
			ryShowActionDialog.show();
			ryShowActionDialog.setActionText(show);
			ryShowActionDialog.setCancelable(false);
		}
	}

	@Override
	public void dismiss() {
		// Every close path runs through here, including a successful bind, so this cleanup covers
		// all of them.
		super.dismiss();
		if (countDownTimer != null && isCountTime) {
			countDownTimer.cancel();
			isCountTime = false;
		}
		// The don't-remind choice is sent only here, on close, using a RequestManager created just
		// for this call.
		if (isNotRemaind && openType == 1) {
			final RequestManager rm = new RequestManager(mContext);
			rm.ignoreUserLoginDays(ZsPlatform.init);
		}
	}
}
