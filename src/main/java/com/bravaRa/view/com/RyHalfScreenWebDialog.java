/*
 * Hosts a web page in a dialog covering part of the screen: the bottom two-thirds in portrait, or
 * the left four-fifths in landscape. onCreate inflates the layout and sizes the window. It then
 * enables JavaScript on the WebView, registers WebScriptInterface under the name "android", and
 * loads the url. Page script can close the dialog or ask for the real-name or phone-binding
 * dialogs. Those requests are posted to the main looper, because JavascriptInterface methods are
 * called on a WebView background thread. show() hides the status and navigation bars and re-hides
 * them whenever the system UI visibility changes.
 */
package com.bravaRa.view.com;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanvadex.core.RequestManager;
import com.lanvadex.means.OutilTool;
import com.lanvadex.msdk.BaseZHwanCore;

public class RyHalfScreenWebDialog extends Dialog
{
    WebView webView ;
    String url ;
    RequestManager requestManager;
    public RyHalfScreenWebDialog(@NonNull Context context, String url, RequestManager requestManager)
    {
        super( context );
        this.url = url;
        this.requestManager = requestManager;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature( Window.FEATURE_NO_TITLE );
        View contentView = View.inflate( this.getContext() ,  OutilTool.getIdByName("ry_half_screen_web_dialog" , "layout"  , getContext() ) , null );
        this.setContentView( contentView  );
        Window window = this.getWindow();
        // Sizing is skipped when there is no window, but the WebView setup below still runs.
        if (window != null)
        {
            window.setBackgroundDrawableResource( android.R.color.transparent );    // 设置对话框背景为透明
            WindowManager.LayoutParams layoutParams = window.getAttributes();

            DisplayMetrics dm = this.getContext().getResources().getDisplayMetrics();
            if (OutilTool.isPortrait( this.getContext() ))
            {
                // 竖屏展示
                window.setGravity(Gravity.BOTTOM);
                // Division comes first in integer math, so a 1000-pixel height gives 333 * 2 = 666
                // and a 1920 height gives 1280.
                layoutParams.height = dm.heightPixels / 3 * 2;
                layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            }
            else
            {
                // 横屏展示
                window.setGravity( Gravity.START );
                // For example, a 2340-pixel width gives 468 * 4 = 1872 pixels, and the height
                // fills the screen.
                layoutParams.width = dm.widthPixels / 5 * 4;
                layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            }
        }

        webView = (WebView) contentView.findViewById( OutilTool.getIdByName("half_screen_web_view" , "id" , getContext() )  );
        WebSettings webSetting = webView.getSettings();
        webSetting.setJavaScriptEnabled(true);// 支持js交互
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);// 设置本地缓存
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient());
        // The object is exposed to page script as the global "android", so the page calls, for
        // example, android.bindPhone().
        webView.addJavascriptInterface(new WebScriptInterface()  , "android");
        webView.loadUrl( this.url );

        BaseZHwanCore.sendLog("HalfScreenWeb: " + url );
    }

    @Override
    public void show()
    {
        // The flags are applied after super.show() so that they act on the decor view of the
        // window now on screen.
        super.show();
        // show 方法里面设置隐藏navigationbar
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        );
        // Whenever the system changes the bars, for example after a user swipe, this listener
        // forces them hidden again.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener()
        {
            @Override
            public void onSystemUiVisibilityChange(int visibility)
            {
                //然后强制回到隐藏navigation
                getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_FULLSCREEN |
                                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                );
            }
        });
    }

    class WebScriptInterface
    {
        @JavascriptInterface
        public void fromWebClose( int code  , String data )
        {
            // 关闭返回
            RyHalfScreenWebDialog.this.dismiss();
        }

        @JavascriptInterface
        public void realNameCertify()
        {
            BaseZHwanCore.sendLog( "H5 请求打开实名认证窗口" );
            // Dialogs must be created on the main thread, while this bridge method runs on a
            // WebView thread.
            new Handler(Looper.getMainLooper()).post(new Runnable( )
            {
                @Override
                public void run()
                {
                    // Passes on the RequestManager given to this dialog, with null as the third
                    // argument.
                    RyUserInfoRealNameDialog  dialog = new RyUserInfoRealNameDialog( getContext() , requestManager , null );
                    dialog.show();
                }
            });
        }

        @JavascriptInterface
        public void bindPhone()
        {
            BaseZHwanCore.sendLog( "H5 请求打开手机绑定窗口" );
            new Handler(Looper.getMainLooper()).post(new Runnable( )
            {
                @Override
                public void run()
                {
                    RyBandingPhoneDialog  dialog = new RyBandingPhoneDialog( getContext() );
                    dialog.show();
                }
            });
        }
    }
}
