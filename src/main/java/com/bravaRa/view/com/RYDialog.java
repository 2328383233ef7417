package com.bravaRa.view.com;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;

import com.lanvadex.means.OutilTool;

/**
 * Base of the SDK's dialogs: a titleless dialog in the shared ry_style_dialog theme.
 */
public class RYDialog extends Dialog {

	public RYDialog(Context context) {
		super(context, OutilTool.getIdByName("ry_style_dialog", "style", context));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	public void close() {
		dismiss();
	}
}
