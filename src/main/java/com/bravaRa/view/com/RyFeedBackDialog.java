/*
 * Shows a feedback form with a message field and a contact field. Submit checks that both are
 * filled, then sends them through a new RequestManager and shows the server's "info" text, or a
 * network message, in one shared RyShowActionDialog. Both fields are cleared on every show.
 */
package com.bravaRa.view.com;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvadex.core.RequestCallBack;
import com.lanvadex.core.RequestManager;
import com.lanvadex.means.OutilTool;

import org.json.JSONException;
import org.json.JSONObject;

public class RyFeedBackDialog extends RyComDialog {
	private Context mContext;
	private View rootView;
	/**
	 * Created on first use by submit or showTost, and shared by both.
	 */
	RyShowActionDialog tgShowActionDialog;

	private ImageView ivImg1, ivImg2,ivBack;
	private TextView tvSubmit;
	private EditText etContact, etFeedback;

	public RyFeedBackDialog(Context context) {
		super(context);
		mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getContext().setTheme(OutilTool.getIdByName("ry_style_dialog", "style", mContext.getPackageName(), mContext));
		rootView = View.inflate(mContext, OutilTool.getIdByName("ry_landport_client_service_center_feedback_dialog", "layout", mContext.getPackageName(), mContext), null);
		setContentView(rootView);
		initView();
		initEvent();
	}

	private void initView() {
		ivImg1 = (ImageView) rootView.findViewById(OutilTool.getIdByName("iv_img_1", "id", mContext.getPackageName(), mContext));
		ivImg2 = (ImageView) rootView.findViewById(OutilTool.getIdByName("iv_img_2", "id", mContext.getPackageName(), mContext));
		tvSubmit = (TextView) rootView.findViewById(OutilTool.getIdByName("tv_submit", "id", mContext.getPackageName(), mContext));
		// These two lookups use the dialog's findViewById, which searches the content view set
		// from rootView.
		etFeedback = (EditText) findViewById(OutilTool.getIdByName("et_feedback", "id", mContext.getPackageName(), mContext));
		etContact = (EditText) findViewById(OutilTool.getIdByName("et_contact", "id", mContext.getPackageName(), mContext));
		ivBack = (ImageView) rootView.findViewById(OutilTool.getIdByName("iv_back", "id", mContext.getPackageName(), mContext));
	}

	private void initEvent() {
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		ivImg1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
		ivImg2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
		tvSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
	}

	private void submit() {
		if(tgShowActionDialog == null) {
			tgShowActionDialog = new RyShowActionDialog(mContext);
		}
		String feedback = etFeedback.getText().toString().trim();
		String contact = etContact.getText().toString().trim();
		// The empty-feedback stop applies only while the message dialog is hidden; when it is
		// already visible, the code goes on to the contact check.
		if (TextUtils.isEmpty(feedback) && tgShowActionDialog != null && !tgShowActionDialog.isShowing()) {
			tgShowActionDialog.show();
			tgShowActionDialog.setActionText("请输入内容");
			tgShowActionDialog.setCancelable(false);
			return;
		}
		if (TextUtils.isEmpty(contact) && tgShowActionDialog != null && !tgShowActionDialog.isShowing()) {
			tgShowActionDialog.show();
			tgShowActionDialog.setActionText("请输入联系方式");
			tgShowActionDialog.setCancelable(false);
			return;
		}
		// Both values are trimmed before sending, so "  hi " is sent as "hi".
		new RequestManager(mContext).feedback(feedback, contact, new RequestCallBack() {
			@Override
			public void onRequestSuccess(String content) {
				try {
					// The reply's "info" is shown, which is "" if the key is missing; a reply that
					// is not JSON is shown as raw text.
					showTost(new JSONObject(content).optString("info"));
				} catch (JSONException e) {
					showTost(content);
				}
			}

			@Override
			public void onRequestError(String errorMsg) {
				// The error text is appended to the network-error prefix.
				showTost("网络错误" + errorMsg);
			}

			@Override
			public void onRequestTimeout(String errorMsg) {
				showTost("网络超时，请重试");
			}
		});
	}

	@Override
	public void show() {
		super.show();
		// super.show() has run onCreate by this point, so the fields are bound before they are
		// cleared.
		etContact.setText("");
		etFeedback.setText("");
	}


	/**
	 * Follows the one-message rule: while a message is visible, a new text is dropped.
	 */
	public void showTost(String show ){
		if(tgShowActionDialog == null) {
			tgShowActionDialog = new RyShowActionDialog(mContext);
		}
		if(tgShowActionDialog != null && !tgShowActionDialog.isShowing()) {
			tgShowActionDialog.show();
			tgShowActionDialog.setActionText(show);
			tgShowActionDialog.setCancelable(false);
		}
	}
}
