/*
 * Holds its text in actionText until the TextView exists, so setActionText works before or after
 * show(); the OK button only dismisses.
 */
package com.bravaRa.view.com;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanvadex.means.OutilTool;

/**
 * A short message with an OK button. Callers show it first and then set the text.
 */
public class RyShowActionDialog extends RyComDialog {

	private Context mContext;
	private TextView tvActionText;
	/**
	 * Starts empty, so a dialog shown without text shows a blank message.
	 */
	private String actionText = "";

	public RyShowActionDialog(Context context) {
		super(context);
		this.mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(OutilTool.getIdByName("ry_show_action_dialog", "layout", mContext));
		tvActionText = (TextView) findViewById(OutilTool.getIdByName("tv_action_text", "id", mContext));
		tvActionText.setText(actionText);
		findViewById(OutilTool.getIdByName("tv_action_ok", "id", mContext)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	public void setActionText(String text) {
		actionText = text;
		// show() runs onCreate on the first showing, so a call made right after show() finds
		// tvActionText set and updates it directly.
		if (tvActionText != null) {
			tvActionText.setText(text);
		}
	}
}
