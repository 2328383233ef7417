/*
 * Shows a dialog with a caller-supplied message and a button that copies an account string to the
 * clipboard and then tries to open another app. onCreate applies the theme, inflates the layout,
 * and then calls initView and initEvent in that order, because initEvent binds listeners to the
 * views that initView looks up. Touches outside the dialog do not close it, so only the close icon
 * or the copy button ends it. Every layout, style and view id is resolved by name through
 * OutilTool.getIdByName, so those resource names must exist in the host package.
 */
package com.bravaRa.view.com;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvadex.means.OutilTool;

public class RyFollowOfficialAccountDialog extends RyComDialog
{

	private View rootView;

	private ImageView ivClose ;

	private String mTextContent ;

	private String mOfficialAccount ;

	private TextView tvFollowAccountContent ;

	private Button btnCopyAccount ;

	public RyFollowOfficialAccountDialog(Context context , String textContent , String officialAccount )
	{
		super( context );
		// Kept separately because all resource lookups and the app launch go through this context.
		mContext = context  ;
		mTextContent = textContent ;
		mOfficialAccount = officialAccount ;
	}

	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getContext( ).setTheme( OutilTool.getIdByName( "ry_style_dialog" , "style", mContext.getPackageName( ) , mContext ));
		rootView = View.inflate(mContext, OutilTool.getIdByName("ry_follow_official_account_dialog" , "layout" , mContext.getPackageName( ) , mContext ),null);
		setContentView(rootView);
		setCanceledOnTouchOutside(false);
		initView() ;
		initEvent();
	}

	private void initView()
	{
		ivClose = (ImageView) rootView.findViewById( OutilTool.getIdByName( "iv_close" , "id" , mContext.getPackageName( ) , mContext ));
		// Uses the getIdByName overload that takes no package name, unlike the close icon lookup
		// above.
		tvFollowAccountContent = (TextView) rootView.findViewById( OutilTool.getIdByName( "tv_follow_account_content" , "id" , mContext  ));
		btnCopyAccount = (Button) rootView.findViewById( OutilTool.getIdByName( "btn_copy_account" , "id" , mContext  ));
	}

	private void initEvent()
	{
		ivClose.setOnClickListener(new View.OnClickListener( )
		{
			@Override
			public void onClick(View v)
			{
				dismiss();
			}
		});
		tvFollowAccountContent.setText( mTextContent );
		btnCopyAccount.setOnClickListener( new View.OnClickListener( )
		{
			@Override
			public void onClick(View v)
			{
				// The copy happens before the launch attempt, so the account is on the clipboard
				// even when no launch intent exists.
				copyTextToClipboard( mOfficialAccount );
				close();
				// 跳转到微信
				Intent intent = mContext.getPackageManager().getLaunchIntentForPackage ("com.tencent.mm");
				// 未安装微信时没有启动 Intent
				if (intent != null)
				{
					mContext.startActivity(intent);
				}
			}
		});
	}

	/**
	 * 复制文本到剪贴板
	 * @param text
	 */
	private void copyTextToClipboard( String text )
	{
		ClipboardManager myClipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
		// A null or empty account becomes an empty plain-text clip instead of being passed
		// through.
		ClipData myClip = ClipData.newPlainText("text",  TextUtils.isEmpty( text ) ? "" : text  );
		myClipboard.setPrimaryClip(myClip);
		// A confirmation toast is shown on every copy, including when the copied text is empty.
		OutilTool.showTost_zs(mContext, "复制成功");
	}

}
