package com.bravaRa.view.com;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;

import com.lanvadex.means.OutilString;
import com.lanvadex.means.OutilTool;

/**
 * Base dialog. The system-bar flags are set after super.show() on every show, and only when the
 * config's isFullscreen is missing or "0".
 */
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
		String isFullscreen = OutilTool.readPropertites(context, OutilString.CONFIG_FILE).getProperty("isFullscreen", "0");
		if("0".equals(isFullscreen)) {
			int SDK_INT = 0;
			try {
				SDK_INT = Build.VERSION.SDK_INT;
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			if (SDK_INT >= 14) {
				// Hide system bars in immersive sticky mode
				getWindow().getDecorView().setSystemUiVisibility(3846);
			}
		}
	}
}
