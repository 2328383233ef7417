/*
 * Adds nothing of its own to RyComDialog; only the constructor is defined.
 */
package com.bravaRa.view.com;

import android.content.Context;

/**
 * The account-info dialog; RyUserCenterDialog only declares a field of this type.
 */
public class RyUserInfoDialog extends RyComDialog {

	public RyUserInfoDialog(Context context) {
		super(context);
	}
}
