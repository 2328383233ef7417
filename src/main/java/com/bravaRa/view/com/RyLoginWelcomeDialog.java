/*
 * Shows a welcome message built from the account name and closes itself after three seconds. The
 * countdown starts in the constructor, not in show(), so a dialog that is shown later stays on
 * screen for less time. onCreate inflates the layout full-size and chooses the text. For users
 * whose stored age certification is unauthorized, a non-empty "tourist_toast_message" from the
 * per-user "game_time_data_<uid>" preferences replaces the default welcome.
 */
package com.bravaRa.view.com;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvadex.means.OutilTool;
import com.lanvadex.msdk.api.GameTimeStatisticUtil;

public class RyLoginWelcomeDialog extends RyComDialog
{

	private String uid;

	private CharSequence mMessage;

	private Context context;

	TextView textView;

	private String text;

	public RyLoginWelcomeDialog(Context context, String account, String uid)
	{
		super(context);
		this.uid = uid;
		this.context = context;
		// For account "abc", the default text greets "abc" inside the fixed sentence.
		this.text = "欢迎" + account + "进入游戏，祝您游戏愉快！";

		// 3 秒后自动关闭
		new Thread()
		{
			public void run()
			{
				try
				{
					// The three seconds count from construction, so a delay before show() shortens
					// the visible time.
					Thread.sleep(3000);

					dismiss();

				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}

			}
		}.start();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams params = getWindow().getAttributes();
		dialogWindow.setAttributes(params);
		super.onCreate(savedInstanceState);
		// The style name here differs from the "ry_style_dialog" style used by the other dialogs.
		getContext().setTheme(OutilTool.getIdByName("ry_Mdialog", "style", context.getPackageName(), context));
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(
				OutilTool.getIdByName("ry_landport_login_welcome_dialog", "layout", context.getPackageName(), context),
				null);
		textView = (TextView) view
				.findViewById(OutilTool.getIdByName("tv_login_welcome", "id", context.getPackageName(), context));

		ImageView iv_logo= (ImageView) view
				.findViewById(OutilTool.getIdByName("iv_logo", "id", context.getPackageName(), context));

		setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		// Reads the same per-user file as RyGameTimeLimitDialog, so the certification state
		// written there decides the text here.
		SharedPreferences preferences = context.getSharedPreferences("game_time_data_" + uid, Context.MODE_PRIVATE);
		int ageCertification = preferences.getInt("age_certification", GameTimeStatisticUtil.AGE_ADULT);
		if (ageCertification == GameTimeStatisticUtil.AGE_UNAUTHORIZED)
		{
			// The empty default means a missing key falls back to the welcome text.
			String touristMessage = preferences.getString("tourist_toast_message", "");
			if ( !touristMessage.equals("") && !touristMessage.isEmpty())
			{
				textView.setText(touristMessage);
			}
			else
			{
				textView.setText(text);
			}
		}
		else
		{
			textView.setText(text);
		}

	}

}
