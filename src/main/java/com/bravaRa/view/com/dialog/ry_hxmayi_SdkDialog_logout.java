/*
 * Every field is set in the constructor and applied in onCreate, so nothing can be changed after
 * the first show(). Back and outside touches are disabled, so the button, or the close mark when
 * shown, is the only way out. Both dismiss before calling the listener with a fresh empty Bundle.
 */
package com.bravaRa.view.com.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bravaRa.view.com.RyComDialog;
import com.lanvadex.means.OutilTool;
import com.lanvadex.msdk.api.listener.TgSdkResultListener;

/**
 * A notice with one button (code 1). showTitle shows the title; showClose adds a close mark that
 * answers code 2 (used when the button logs out, so the player can decline).
 */
public class ry_hxmayi_SdkDialog_logout extends RyComDialog {

	private Context mContext;
	private TgSdkResultListener listener;
	private boolean showTitle, showClose;
	private String title, msg, button;

	public ry_hxmayi_SdkDialog_logout(Context context, TgSdkResultListener listener, boolean showTitle, String title,
			String msg, String button, boolean showClose) {
		super(context);
		this.mContext = context;
		this.listener = listener;
		this.showTitle = showTitle;
		this.title = title;
		this.msg = msg;
		this.button = button;
		this.showClose = showClose;
		setCancelable(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(OutilTool.getIdByName("ry_sdk_dialog_logout", "layout", mContext));
		TextView tvTitle = (TextView) findViewById(OutilTool.getIdByName("tv_dialog_title", "id", mContext));
		// The title text is set even when hidden, so showTitle alone decides whether it appears.
		tvTitle.setText(title);
		tvTitle.setVisibility(showTitle ? View.VISIBLE : View.GONE);
		((TextView) findViewById(OutilTool.getIdByName("tv_dialog_message", "id", mContext))).setText(msg);
		TextView tvButton = (TextView) findViewById(OutilTool.getIdByName("tv_dialog_button", "id", mContext));
		tvButton.setText(button);
		tvButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissed before answering, so a dialog the listener opens is not left behind
				// this notice.
				dismiss();
				listener.onCallback(1, new Bundle());
			}
		});
		View ivClose = findViewById(OutilTool.getIdByName("iv_dialog_close", "id", mContext));
		// A GONE view takes no clicks, so code 2 can only arrive when showClose is true, though
		// the click listener is attached either way.
		ivClose.setVisibility(showClose ? View.VISIBLE : View.GONE);
		ivClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				listener.onCallback(2, new Bundle());
			}
		});
	}
}
