/*
 * Shows a customer-service center dialog. Each show reloads the contact list from the server,
 * rebuilds its rows, and sets the phone-binding and real-name icons from the current login state
 * and platform. Each contact row gets its icon and tap action from its title: QQ opens QQ, the
 * hotline dials the number, and every other title copies the number to the clipboard. The flags
 * set in show() are read later by the click handlers, so a tap reflects the state at the last
 * show. All messages go through one reused RyShowActionDialog.
 */
package com.bravaRa.view.com;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvadex.core.RequestCallBack;
import com.lanvadex.core.RequestManager;
import com.lanvadex.means.OutilTool;
import com.lanvadex.msdk.BaseZHwanCore;
import com.lanvadex.msdk.api.LoginInfomayi;
import com.lanvadex.msdk.api.UserInfo;
import com.lanvadex.msdk.api.sdk.ZsPlatform;
import com.lanvadex.utils.SystemUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RyClientServiceDialog extends RyComDialog {
	private Context mContext;

	private View rootView;
	private ImageView ivBandingPhone, ivFeedback, ivBack;
	private LinearLayout llClientService;
	/**
	 * Created on first use in showTost and reused for every message.
	 */
	private RyShowActionDialog tgShowActionDialog;
	private RyBandingPhoneDialog mRyBandingPhoneDialog;
	private RyUserInfoRealNameDialog mRyUserInfoRealNameDialog;
	/**
	 * Set in show() from whether the stored user info has a uid; it decides whether the
	 * phone-binding icon is visible.
	 */
	private boolean isHasAccount = false;
	/**
	 * True when the login token was non-empty at the last show(); it gates opening the real-name
	 * dialog.
	 */
	private boolean isLoginIng = false;
	/**
	 * Passed to the real-name dialog; the contact fetch creates its own RequestManager instead.
	 */
	private RequestManager requestManager;

	public RyClientServiceDialog(Context context,RequestManager requestManager) {
		super(context);
		mContext = context;
		this.requestManager = requestManager;
	}



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getContext().setTheme(OutilTool.getIdByName("ry_style_dialog", "style", mContext.getPackageName(), mContext));
		rootView = View.inflate(mContext, OutilTool.getIdByName("ry_landport_client_service_center_dialog", "layout", mContext.getPackageName(), mContext), null);
		setContentView(rootView);
		initView();
		initEvent();
	}


	private void initView() {
		llClientService = (LinearLayout) rootView.findViewById(OutilTool.getIdByName("ll_client_service", "id", mContext.getPackageName(), mContext));

		ivFeedback = (ImageView) rootView.findViewById(OutilTool.getIdByName("iv_client_service_feedback", "id", mContext.getPackageName(), mContext));
		ivBandingPhone = (ImageView) rootView.findViewById(OutilTool.getIdByName("iv_client_service_banding_phone", "id", mContext.getPackageName(), mContext));
		ivBack = (ImageView) rootView.findViewById(OutilTool.getIdByName("iv_back", "id", mContext.getPackageName(), mContext));
	}


	private void initEvent() {
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		ivBandingPhone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The binding dialog is created once and reused, and it is shown only if not
				// already visible, so repeated taps do not stack it.
				if(mRyBandingPhoneDialog == null) {
					mRyBandingPhoneDialog = new RyBandingPhoneDialog(mContext);
				}
				if(mRyBandingPhoneDialog != null && !mRyBandingPhoneDialog.isShowing()) {
					mRyBandingPhoneDialog.show();
				}
			}
		});
		ivFeedback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isLoginIng) {
					if (mRyUserInfoRealNameDialog == null) {
						// Created on the first logged-in tap with a null third argument, then
						// reused.
						mRyUserInfoRealNameDialog = new RyUserInfoRealNameDialog(mContext,requestManager,null);
					}
					if (!mRyUserInfoRealNameDialog.isShowing()) {
						mRyUserInfoRealNameDialog.show();
					}
				}else {
					showTost("请先登录账号再实名认证");
				}
				// This dialog closes after the tap in both branches, leaving only the real-name
				// dialog or the message.
				dismiss();
			}
		});


	}

	@Override
	public void show() {
		// super.show() runs onCreate on the first show, so the views used below are bound by then.
		super.show();
		// The list is requested on every show and rebuilt in the callback.
		getClientServiceInfo();

		UserInfo userInfo = OutilTool.getUserInfo(mContext);
		isHasAccount = userInfo != null && !TextUtils.isEmpty(userInfo.getUid());
		// INVISIBLE keeps the icon's space in the layout, unlike the GONE used for ivFeedback.
		ivBandingPhone.setVisibility(isHasAccount ? View.VISIBLE : View.INVISIBLE);

		isLoginIng =  !TextUtils.isEmpty(LoginInfomayi.zhognshangToken);
		// Real-name entry is shown on platform "1", or on platform "9" when the switch is on
		boolean isShowRealName = "1".equals(ZsPlatform.init.getplatform()) || ("9".equals(ZsPlatform.init.getplatform()) && BaseZHwanCore.isSwitch);
		ivFeedback.setVisibility(isShowRealName ? View.VISIBLE : View.GONE);
	}

	private void getClientServiceInfo() {
		// Each fetch uses a new RequestManager built from the dialog's context.
		RequestManager rm = new RequestManager(mContext);
		rm.getFloatKefuInfo("all", new RequestCallBack() {

			@Override
			public void onRequestTimeout(String data) {
				showTost("网络超时");
			}

			@Override
			public void onRequestSuccess(String data) {
				try {
					JSONObject jsonObj = new JSONObject(data);
					if (jsonObj.optBoolean("status")) {
						JSONObject jsonObjInfo = new JSONObject(data).optJSONObject("info");
						// The row loop runs to the server's "count", and each index is read from
						// "data" as a string and then parsed into an object.
						int count = jsonObjInfo.optInt("count");
						JSONArray entries = jsonObjInfo.optJSONArray("data");

						// Old rows are cleared first so that repeated shows do not duplicate the
						// list.
						llClientService.removeAllViews();
						for (int i = 0; i < count; i++) {
							JSONObject entry = new JSONObject(entries.getString(i));
							String titleName = entry.getString("contact_way");
							final String info = entry.getString("number");
							// An entry with an empty "number" gets no row and no spacer.
							if(TextUtils.isEmpty(info)){
                                continue;
							}
							// An unmatched title keeps the phone icon and type 0; for example,
							// "客服QQ" gives type 2, which opens QQ, and "客服热线" gives type 4, which
							// dials, while types 0, 1 and 3 copy the number.
							String icon = "ry_ic_client_service_phone";
							int type = 0;
							if(!TextUtils.isEmpty(titleName)) {
								if (titleName.equals("客服邮箱")) {
									icon = "ry_ic_client_service_email";
									type = 1;
								}else if (titleName.equals("客服QQ")) {
									icon = "ry_ic_client_service_qq";
									type = 2;
								}else if (titleName.equals("公众号")) {
									icon = "ry_ic_client_service_wx";
									type = 3;
								}else if (titleName.equals("客服热线")) {
									icon = "ry_ic_client_service_phone";
									type = 4;
								}
							}
							View view = View.inflate(mContext, OutilTool.getIdByName("ry_landport_client_service_center_dialog_item", "layout", mContext.getPackageName(), mContext), null);

							ImageView ivIcon = (ImageView) view.findViewById(OutilTool.getIdByName("iv_client_service", "id", mContext.getPackageName(), mContext));
							TextView tvTitle = (TextView) view.findViewById(OutilTool.getIdByName("tv_client_service_title", "id", mContext.getPackageName(), mContext));
							TextView tvInfo = (TextView) view.findViewById(OutilTool.getIdByName("tv_client_service", "id", mContext.getPackageName(), mContext));
							TextView tvCopy = (TextView) view.findViewById(OutilTool.getIdByName("tv_client_service_copy", "id", mContext.getPackageName(), mContext));

							ivIcon.setImageResource(OutilTool.getIdByName(icon, "drawable", mContext.getPackageName(), mContext));
							tvTitle.setText(TextUtils.isEmpty(titleName) ? "" : titleName);
							tvInfo.setText(TextUtils.isEmpty(info) ? "" : info);
							// A final copy of type lets the anonymous listener read it.
							final int t = type;
							tvCopy.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									if(t == 2){
										SystemUtils.openQQ(mContext,info);
									}else if(t == 4){
										SystemUtils.openCallPhone(mContext,info);
									}else{
										SystemUtils.copyTextToBoard(mContext, info);
									}
								}
							});

							// An empty TextView 12 to 13 pixels tall is added before each row as a
							// spacer, so the first row also has one above it.
							TextView tv = new TextView(mContext);
							tv.setMinHeight(12);
							tv.setMaxHeight(13);
							llClientService.addView(tv);
							llClientService.addView(view);
						}
					}else {
						// A false status shows the fetch-failed message.
						showTost("获取失败");
					}
				} catch (JSONException e) {
					// Parse errors, including a missing "contact_way" or "number" key read with
					// getString, show the same failure message.
					e.printStackTrace();
					showTost("获取失败");
				}
			}

			@Override
			public void onRequestError(String data) {
				showTost("网络错误");
			}

		},false);
	}


	/**
	 * Only one message is shown at a time; while one is visible, a new text is dropped.
	 */
	private void showTost(String show) {
		if (tgShowActionDialog == null) {
			tgShowActionDialog = new RyShowActionDialog(mContext);
		}
		if (!tgShowActionDialog.isShowing()) {
			tgShowActionDialog.show();
			tgShowActionDialog.setActionText(show);
			tgShowActionDialog.setCancelable(false);
		}
	}
}
