/*
 * Applies immersive full-screen system UI flags to every subclass dialog right after it shows,
 * unless the config file's "isFullscreen" property is set to something other than "0".
 */
package com.bravaRa.view.com;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.View;

import com.lanvadex.means.OutilString;
import com.lanvadex.means.OutilTool;

public class RyComDialog extends RYDialog {
	private Context context;
	public RyComDialog(Context context) {
		super(context);
		this.context = context;
	}
	
	@SuppressLint("NewApi")
	@Override
	public void show() {
		super.show();
		// The config file is read again on every show, and a missing key counts as "0", which
		// enables the flags.
		String isFullscreen = OutilTool.readPropertites(context, OutilString.CONFIG_FILE).getProperty("isFullscreen", "0");
		if("0".equals(isFullscreen)) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				// Hide system bars in immersive mode
				getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
						| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
						| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
						| View.SYSTEM_UI_FLAG_IMMERSIVE);
			}
		}
	}
}
