/*
 * Shows a message and two labelled buttons. Each button dismisses the dialog before it answers the
 * listener with a fresh empty Bundle. setCancelable(false) blocks the back key and outside
 * touches, so only the two buttons can close it.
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
 * A question with two buttons: the left one answers code 1, the right one code 2.
 */
public class SdkDialog_Type extends RyComDialog {

	private Context mContext;
	private TgSdkResultListener listener;
	/**
	 * Kept until onCreate places them in the layout; a null value shows as empty text.
	 */
	private String msg, left, right;

	public SdkDialog_Type(Context context, TgSdkResultListener listener, String msg, String left, String right) {
		super(context);
		this.mContext = context;
		this.listener = listener;
		this.msg = msg;
		this.left = left;
		this.right = right;
		setCancelable(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(OutilTool.getIdByName("ry_sdk_dialog_type", "layout", mContext));
		((TextView) findViewById(OutilTool.getIdByName("tv_dialog_message", "id", mContext))).setText(msg);
		TextView tvLeft = (TextView) findViewById(OutilTool.getIdByName("tv_dialog_left", "id", mContext));
		TextView tvRight = (TextView) findViewById(OutilTool.getIdByName("tv_dialog_right", "id", mContext));
		tvLeft.setText(left);
		tvRight.setText(right);
		tvLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is gone before the listener runs, so whatever the listener shows next
				// appears alone.
				dismiss();
				listener.onCallback(1, new Bundle());
			}
		});
		tvRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				listener.onCallback(2, new Bundle());
			}
		});
	}
}
