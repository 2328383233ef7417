/*
 * Resolves the style by name at run time, so each subclass gets the shared theme without a
 * compiled R reference; close() is only dismiss().
 */
package com.bravaRa.view.com;

import android.app.Dialog;
import android.content.Context;

import com.lanvadex.means.OutilTool;

/**
 * Base of the SDK's dialogs: a dialog in the shared ry_style_dialog theme (no title).
 */
public class RYDialog extends Dialog {

	public RYDialog(Context context) {
		super(context, OutilTool.getIdByName("ry_style_dialog", "style", context));
	}

	public void close() {
		dismiss();
	}
}
