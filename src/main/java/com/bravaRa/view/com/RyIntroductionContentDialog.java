/*
 * Displays a caller-supplied title and body text in a themed dialog that has a close icon, and
 * outside touches do not close it. onCreate sets the theme and inflates the layout, then runs
 * initView before initEvent, because initEvent fills in text and binds the close listener on the
 * views that initView found.
 */
package com.bravaRa.view.com;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvadex.means.OutilTool;

public class RyIntroductionContentDialog extends RyComDialog
{

	private View rootView;

	private ImageView ivClose ;

	private String mTitle ;

	private String mContent ;

	private TextView tvTitle ;

	private TextView tvIntroductionContent  ;

	/**
	 * The strings are only stored here; they reach the views when onCreate runs on the first show.
	 */
	public RyIntroductionContentDialog(Context context , String title , String content )
	{
		super( context );
		mContext = context  ;
		mContent = content ;
		mTitle = title ;
	}


	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getContext( ).setTheme(OutilTool.getIdByName( "ry_style_dialog" , "style", mContext.getPackageName( ) , mContext ));
		rootView = View.inflate(mContext, OutilTool.getIdByName("ry_introduction_content_dialog" , "layout" , mContext.getPackageName( ) , mContext ),null);
		setContentView(rootView);
		setCanceledOnTouchOutside(false);
		initView() ;
		initEvent();
	}

	private void initView()
	{
		ivClose = (ImageView) rootView.findViewById( OutilTool.getIdByName( "iv_close" , "id" , mContext.getPackageName( ) , mContext ));
		tvTitle = (TextView) rootView.findViewById( OutilTool.getIdByName( "tv_title" , "id" , mContext.getPackageName( ) , mContext ));
		// This lookup uses the getIdByName overload without a package name, unlike the two lookups
		// above.
		tvIntroductionContent = (TextView) rootView.findViewById( OutilTool.getIdByName( "tv_introduction_content" , "id" , mContext  ));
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
		// A null title or content shows as empty text, because TextView treats null as an empty
		// string.
		tvTitle.setText( mTitle );
		tvIntroductionContent.setText( mContent );
	}

}
