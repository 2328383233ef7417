/*
 * Shows a non-cancelable play-time limit dialog whose text comes from the per-user
 * SharedPreferences file "game_time_data_<uid>". The first constructor carries the remaining
 * minutes and never logs out. The second carries a logout flag and leaves the minutes at 0. When
 * the minutes are 0, a 10-second timer closes the dialog on its own and then either forces a
 * logout or shows RyAntiAddictionSystemDialog. The confirm button does the same at once and
 * cancels the timer. The follow-up dialog is created lazily and reused.
 */
package com.bravaRa.view.com;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanvadex.core.RequestManager;
import com.lanvadex.means.OutilTool;
import com.lanvadex.msdk.BaseZHwanCore;
import com.lanvadex.msdk.ZSwanCore;
import com.lanvadex.msdk.api.GameTimeStatisticUtil;

import java.util.Timer;
import java.util.TimerTask;

public class RyGameTimeLimitDialog extends  RyComDialog
{

	private View rootView;

	private String mUid ;

	private TextView tvLimitContent ;

	private Button btnLimitConfirm ;

	/**
	 * 0 selects the stored limit message and arms the auto-close timer; any other value shows the
	 * remaining-time text and waits for the button.
	 */
	private int mRemainingMinutes = 0 ;

	private RequestManager mRequestManager;

	// true-关闭窗口后注销登录，false-关闭窗口后展示防沉迷系统弹窗
	private boolean mShouldLogout ;

	/**
	 * Built on first use by either the timer or the button, then reused, so a second trigger only
	 * re-shows it.
	 */
	private RyAntiAddictionSystemDialog  mRyAntiAddictionSystemDialog ;

	public RyGameTimeLimitDialog(Context context, RequestManager requestManager, int remainingMinutes, String uid)
	{
		super( context );
		mContext = context   ;
		mRequestManager = requestManager;
		mShouldLogout = false ;
		mRemainingMinutes = remainingMinutes ;
		mUid = uid ;
	}

	public RyGameTimeLimitDialog(Context context, RequestManager requestManager, boolean shouldLogout, String uid)
	{
		super( context );
		mContext = context   ;
		mRequestManager = requestManager;
		mShouldLogout = shouldLogout ;
		mUid = uid ;
		mRemainingMinutes = 0 ;
	}

	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getContext( ).setTheme( OutilTool.getIdByName( "ry_style_dialog" , "style", mContext.getPackageName( ) , mContext ));
		rootView = View.inflate(mContext, OutilTool.getIdByName("ry_landport_game_time_limit_dialog" , "layout" , mContext.getPackageName( ) , mContext ),null);
		setContentView(rootView);
		setCancelable( false );
		initView() ;
		initEvent();
	}

	private void initView()
	{
		tvLimitContent = (TextView) rootView.findViewById( OutilTool.getIdByName( "tv_limit_content" , "id" , mContext.getPackageName( ) , mContext ));
		btnLimitConfirm = (Button) rootView.findViewById( OutilTool.getIdByName( "btn_limit_confirm" , "id" , mContext.getPackageName( ) , mContext ));

		// The preferences file is keyed by uid, so uid "u1" reads "game_time_data_u1".
		SharedPreferences preferences = mContext.getSharedPreferences("game_time_data_" + mUid, Context.MODE_PRIVATE);
		// 用户实名认证状态:0-未实名认证1-未成年2－成年
		int ageCertification = preferences.getInt("age_certification", GameTimeStatisticUtil.AGE_ADULT);
		if( ageCertification == GameTimeStatisticUtil.AGE_MINOR )
		{
			// 未成年游戏时长限制提示
			String gameTimeLimitAlertMessage = preferences.getString("game_time_limit_alert_message", "游戏时长已超过限制，请合理安排时间。");
			tvLimitContent.setText( gameTimeLimitAlertMessage );
			BaseZHwanCore.sendLog( "未成年游戏时长限制提示：" + gameTimeLimitAlertMessage );
		}
		else  if( ageCertification == GameTimeStatisticUtil.AGE_UNAUTHORIZED )
		{
			// 未认证游戏时长限制提示
			String gameTimeLimitUnauthorizedMessage ;
			// remainingMinutes为0需要弹框认证的时候
			if(mRemainingMinutes == 0){
				gameTimeLimitUnauthorizedMessage = preferences.getString("game_time_limit_unauthorized_message", "未实名认证前游戏时长将受到控制，请尽快补全实名信息。");
			}else{
				// For example, 15 minutes produces the notice ending with the 15-minute remainder,
				// and the button is relabeled to send the user to verification.
				gameTimeLimitUnauthorizedMessage = "按照国家新闻出版局实行的网络游戏账号实名注册制度，邀请您进行实名认证，实名认证后将不再受游戏时长限制！" + "\n\n温馨提示：今日剩余游戏时间还有 " + mRemainingMinutes + " 分钟。" ;
				btnLimitConfirm.setText("前往认证");
			}
			tvLimitContent.setText( gameTimeLimitUnauthorizedMessage );
			BaseZHwanCore.sendLog( "未认证游戏时长限制提示：" + gameTimeLimitUnauthorizedMessage );
		}
	}

	private void initEvent()
	{
		// A new Timer is made for each onCreate. Both the task and the button cancel it, so the
		// close path does not run twice.
		final Timer timer = new Timer();
		TimerTask task = new TimerTask()
		{
			@Override
			public void run()
			{
				// The task runs only once, so cancelling here just ends the timer's thread.
				timer.cancel();
				// 关闭窗口
				dismiss();
				if( mShouldLogout )
				{
					// 注销
					Activity topActivityInstance = OutilTool.getTopActivityInstance( );
					// TimerTask runs on the timer's background thread, so the logout is posted to
					// the top activity's UI thread.
					topActivityInstance.runOnUiThread(new Runnable( )
					{
						@Override
						public void run()
						{
							// 直接强制注销登录
							ZSwanCore.getInstance().zhuxiao( mContext );
						}
					});
				}
				else
				{
					Activity topActivityInstance = OutilTool.getTopActivityInstance( );
					topActivityInstance.runOnUiThread(new Runnable( )
					{
						@Override
						public void run()
						{
							// 关闭弹窗后展示防沉迷系统弹窗
							if( mRyAntiAddictionSystemDialog == null )
							{
								// The timer path always passes false here, whatever the minutes;
								// only the button path can pass true.
								mRyAntiAddictionSystemDialog = new RyAntiAddictionSystemDialog( mContext, mRequestManager , null , false , mUid );
							}
							if( !mRyAntiAddictionSystemDialog.isShowing( ) )
							{
								mRyAntiAddictionSystemDialog.show();
							}
						}
					});
				}
			}
		};
		// remainingMinutes为0需要弹框认证的时候
		if(mRemainingMinutes == 0)
		{
			// The timer is scheduled only in the zero-minute case; with time remaining, the dialog
			// stays open until the button is pressed.
			timer.schedule(task, 10000);
		}
		btnLimitConfirm.setOnClickListener(new View.OnClickListener( )
		{
			@Override
			public void onClick(View v)
			{
				timer.cancel();
				dismiss();
				if( mShouldLogout )
				{
					ZSwanCore.getInstance().zhuxiao( mContext );
				}
				else
				{
					if( mRyAntiAddictionSystemDialog == null )
					{
						if(mRemainingMinutes == 0)
						{
							// The fourth argument is false when no minutes remain and true
							// otherwise, matching how the dialog was constructed.
							mRyAntiAddictionSystemDialog = new RyAntiAddictionSystemDialog(mContext, mRequestManager, null, false, mUid);
						}
						else
						{
							mRyAntiAddictionSystemDialog = new RyAntiAddictionSystemDialog(mContext, mRequestManager, null,  true, mUid);
						}
					}
					if( !mRyAntiAddictionSystemDialog.isShowing() )
					{
						mRyAntiAddictionSystemDialog.show();
					}
				}
			}
		});
	}

}
