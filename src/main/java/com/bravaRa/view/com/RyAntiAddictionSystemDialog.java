/*
 * Shows a modal anti-addiction notice for one user id and sends the player on from it. The close
 * icon takes one of two paths. When mCancelable is true, it dismisses and opens a game time limit
 * dialog if the stored play time has reached the stored limit. Otherwise it dismisses and calls
 * zhuxiao on the ZSwanCore singleton. The underlined link opens a web view dialog on a URL built
 * from static login fields, and the button opens a real-name dialog with the same request manager
 * and listener. Layout and views are looked up by resource name in onCreate, so initView must run
 * after setContentView and before initEvent.
 */
package com.bravaRa.view.com;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvadex.core.RequestManager;
import com.lanvadex.means.OutilInfo;
import com.lanvadex.means.OutilString;
import com.lanvadex.means.OutilTool;
import com.lanvadex.msdk.BaseZHwanCore;
import com.lanvadex.msdk.ZSwanCore;
import com.lanvadex.msdk.api.LoginInfomayi;
import com.lanvadex.msdk.api.listener.RealNameSingleListener;
import com.bravaRa.view.RyWebViewDialog;

public class RyAntiAddictionSystemDialog extends RyComDialog {
	private Context mContext;
	private View rootView;
	private ImageView ivClose;
	private RequestManager mRequestManager;
	private TextView tvRealNameSystemIntroduction;
	private Button btnShowRealNameDialog;
	private RyUserInfoRealNameDialog mRyUserInfoRealNameDialog;
	private RyGameTimeLimitDialog mRyGameTimeLimitDialog;
	private RealNameSingleListener mRealNameSingleListener;
	/**
	 * Decides which path the close icon takes; it is separate from the Dialog's own cancelable
	 * flag, which onCreate always sets to false.
	 */
	private boolean mCancelable;
	private String mUid;
	private int mLimitMinute;

	public RyAntiAddictionSystemDialog(Context context,
									   RequestManager requestManager,
									   RealNameSingleListener listener,
									   boolean cancelable,
									   String uid) {
		super(context);
		this.mContext = context;
		this.mRequestManager = requestManager;
		this.mCancelable = cancelable;
		this.mUid = uid;
		// A null listener leaves the field null, and that null is handed on to the real-name
		// dialog.
		if (listener != null){
			this.mRealNameSingleListener = listener;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getContext().setTheme(OutilTool.getIdByName("ry_style_dialog", "style", mContext.getPackageName(), mContext));


		rootView = View.inflate(mContext, OutilTool.getIdByName("ry_landport_anti_addiction_system_dialog", "layout", mContext.getPackageName(),mContext), null);

		setContentView(rootView);
		setCanceledOnTouchOutside(false);
		// Back key and outside touches cannot dismiss the notice, so the close icon is the only
		// view here wired to close it.
		setCancelable(false);

		initView();
		initEvent();
	}

	private void initView() {
		ivClose = (ImageView) rootView.findViewById(OutilTool.getIdByName("iv_close", "id", mContext.getPackageName(), mContext));
		tvRealNameSystemIntroduction = (TextView) rootView.findViewById(OutilTool.getIdByName("tv_real_name_system_introduction", "id", mContext.getPackageName(), mContext));
		btnShowRealNameDialog = (Button) rootView.findViewById(OutilTool.getIdByName("btn_real_name_authentication", "id", mContext.getPackageName(), mContext));
		tvRealNameSystemIntroduction.setText(Html.fromHtml("<u>" + "了解实名认证系统" + "</u>"));
	}

	private void initEvent() {
		ivClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mCancelable) {
					// Play time is stored per uid, in a prefs file named "game_time_data_" plus
					// the uid. With nothing stored the defaults give 0 >= 1, which is false, so no
					// limit dialog is shown.
					SharedPreferences preferences = mContext.getSharedPreferences("game_time_data_" + mUid, Context.MODE_PRIVATE);
					int limit_time = preferences.getInt("game_limit_time", 1);
					int game_time = preferences.getInt("game_time", 0);
					// Dismissed before the limit check, so the notice closes whether or not the
					// limit dialog follows.
					dismiss();
					if (game_time >= limit_time) {
						mRyGameTimeLimitDialog = new RyGameTimeLimitDialog(mContext, mRequestManager, false, mUid);
						mRyGameTimeLimitDialog.show();
					}
				} else {
					dismiss();
					ZSwanCore.getInstance().zhuxiao(mContext);
				}
			}
		});
		tvRealNameSystemIntroduction.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				RyWebViewDialog ryWebViewDialog = new RyWebViewDialog(mContext);
				String arg2 = "&ac=Indulgence";
				// Parameters are joined in a fixed order with osid fixed at 1 and arg2 appended
				// last, so the address always ends in &osid=1&ac=Indulgence.
				String address = OutilString.WebViewUrl + "?uid=" + LoginInfomayi.zhognshangUid + "&token=" +
						LoginInfomayi.zhognshangToken + "&aid=" + LoginInfomayi.getAid() + "&cid=" + LoginInfomayi.channel
						+ "&pid=" + LoginInfomayi.plamId + "&pkid=" + LoginInfomayi.getPkid() + "&did="
						+ new OutilInfo().getZsandroidid(mContext) + "&gid=" + LoginInfomayi.gameId + "&osid=1" + arg2;

				// The complete address goes to sendLog before it is loaded in the web view dialog.
				BaseZHwanCore.sendLog(address);
				ryWebViewDialog.setWebUrl(address, "防沉迷系统");
				ryWebViewDialog.show();
			}
		});
		//显示实名弹窗
		btnShowRealNameDialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Each click builds a fresh real-name dialog and replaces the previous reference.
				mRyUserInfoRealNameDialog = new RyUserInfoRealNameDialog(mContext, mRequestManager, mRealNameSingleListener);
				if (!mRyUserInfoRealNameDialog.isShowing()) {
					mRyUserInfoRealNameDialog.show();
				}
			}
		});
	}
}
