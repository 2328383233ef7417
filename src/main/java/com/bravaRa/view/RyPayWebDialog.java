/*
 * Shows a payment web page inside a dialog and turns what the page reports into payment results
 * for the caller. onCreate sets up the loading and progress views, configures the WebView, builds
 * a signed query from the `info` map and loads it. The page talks back through the "android"
 * bridge (JsAObj): fromWebClose ends the flow, and fromWebOpenPay passes the page's JSON to
 * openPay. openPay dismisses the dialog and, based on payName, starts one of two WeChat
 * mini-program flows or hands the order to PayPresenter.singalPay. The mini-program flows first
 * register the order through payRegist. Every path ends in tgPlatFormListener.payCallback, using
 * code 2 for failure or cancel, or in LoginOutCallback when the login has expired.
 */
package com.bravaRa.view;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.lanvadex.core.RequestCallBack;
import com.lanvadex.core.RequestManager;
import com.lanvadex.db.JrttPayBean;
import com.lanvadex.db.JrttPayDao;
import com.lanvadex.means.OutilString;
import com.lanvadex.means.OutilTool;
import com.lanvadex.msdk.BaseZHwanCore;
import com.lanvadex.msdk.api.listener.TgPlatFormListener;
import com.lanvadex.msdk.api.listener.TgSdkResultListener;
import com.lanvadex.msdk.api.sdk.ZsPlatform;
import com.loopj.android.http.RequestParams;
import com.soldano.report.ReportData;
import com.soldano.wxminpay.ResponseParams;
import com.soldano.wxminpay.RyPayMinProgramPlugin;
import com.soldano.wxminpay.RyReceivePayResult;
import com.bravaRa.view.com.PayWebDialog;
import com.bravaRa.view.com.dialog.SdkDialog_Type;
import com.bravaRa.view.com.dialog.ry_hxmayi_SdkDialog_logout;
import com.bravaRa.view.imview.RyPayView;
import com.bravaRa.view.presenter.PayPresenter;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the RyPayView of an MVP pair; createPresenter keeps the presenter it builds in
 * payPresenter, and openPay needs that field set before the page asks for a payment.
 */
public class RyPayWebDialog extends RyBaseDialog<RyPayView,PayPresenter> implements RyPayView {
    private CornersWebView webView;
    private Context mContext;
    private TgPlatFormListener tgPlatFormListener;
    private RequestManager mRequestManager;
    /**
     * Order fields from the caller, read with keys such as "rolename", "goodName", "pdata" and
     * "gameOrder"; onCreate calls replace on rolename, pdata and goodName, so a missing one of
     * those three throws NullPointerException.
     */
    private HashMap<String, String> info;
    private LinearLayout zapaywebView_loadingLinear;
    /**
     * Built on the first Back press and reused on later presses.
     */
    private SdkDialog_Type closeDialog;
    private PayPresenter payPresenter;

    public RyPayWebDialog(Context context, RequestManager requestManager,
                          HashMap<String, String> info, TgPlatFormListener tgPlatFormListener) {
        super(context);
        mContext = context;
        mRequestManager = requestManager;
        this.info = info;
        this.tgPlatFormListener = tgPlatFormListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Touches outside the dialog are ignored, so it closes only through the page, a payment
        // outcome or the Back confirmation in onKeyDown.
        setCanceledOnTouchOutside(false);
        // Style, layout and view ids are looked up by name through OutilTool, so these resource
        // names must exist in the host app.
        getContext().setTheme(OutilTool.getIdByName("ry_PAYDialog","style",mContext));
        setContentView(OutilTool.getIdByName("ry_pay_dialog","layout",mContext));
        webView = (CornersWebView) findViewById(OutilTool.getIdByName("zspaywebView", "id", mContext));
         zapaywebView_loadingLinear = (LinearLayout) findViewById(OutilTool.getIdByName("zapaywebView_loadingLinear", "id", mContext));

        //设置进度条
        final ProgressBar bar = (ProgressBar) findViewById(OutilTool.getIdByName("myProgressBar", "id", mContext));

        //展示加载布局
        showLoadingView();

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {

                // Alerts are confirmed at once without showing anything, so page scripts blocked
                // on alert() continue straight away.
                result.confirm();
                return true;
            }
            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                //点击确认
                result.confirm();
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                //加载进度条
                BaseZHwanCore.sendLog("Pay Web Dialog: onProgressChanged Progress: "+newProgress);
                // At 100 the loading layout gives way to the WebView and the bar is hidden; a
                // later load starting below 100 shows the bar again through the else branch, but
                // the WebView stays visible.
                if (newProgress == 100) {
                    //如果加载进度为100展示webview
                    showWebView();
                    bar.setVisibility(View.INVISIBLE);
                } else {
                    //如果进度条还没有到100，那么让进度条一直展示
                    if (View.INVISIBLE == bar.getVisibility()) {
                        bar.setVisibility(View.VISIBLE);
                    }
                    bar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });

        webView.setWebViewClient(new WebViewClient(){


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                BaseZHwanCore.sendLog("Pay Web Dialog: shouldOverrideUrlLoading URL: "+url);
                // http and https links keep loading in this WebView; for any other scheme true is
                // returned, so that link is not loaded anywhere.
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    BaseZHwanCore.sendLog("Pay Web Dialog: shouldOverrideUrlLoading false");
                    return false;
                }
                BaseZHwanCore.sendLog("Pay Web Dialog: shouldOverrideUrlLoading true");
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                //页面中的取消按钮绑定关闭
                webView.loadUrl("javascript:function testapi(){PAGE.finish()}$('#cancel').bind('click',function(){testapi()})");
                BaseZHwanCore.sendLog("Pay Web Dialog: onPageFinished URL: "+url);
            }
        });
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setLightTouchEnabled(true);
        // 5*1024*1024 is 5,242,880 bytes of application cache, stored under the app's cache
        // directory set just below.
        webView.getSettings().setAppCacheMaxSize(5*1024*1024);
        String appCachePath = mContext.getApplicationContext().getCacheDir().getAbsolutePath();
        webView.getSettings().setAppCachePath(appCachePath);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);

        WebSettings webSettings = webView.getSettings();
        webSettings.setAllowFileAccess(true);//允许webview从URI访问文件

        webSettings.setBuiltInZoomControls(false);//缩放
        //不加载缓存内容
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        webView.clearCache(false);


        // Keys are renamed on the way from info to the query, e.g. goodsId becomes goodsid, roleid
        // becomes role_id, pext becomes ext and goodName becomes goodsName.
        RequestParams params = new RequestParams();
        params.put("server",info.get("server"));
        params.put("game",info.get("game"));
        // Only #, ? and & are replaced by hand, e.g. the role name "A&B#1" is stored as
        // "A%26B%231"; pdata has only & replaced.
        String roleName=info.get("rolename").replace("#","%23").replace("?","%3F").replace("&","%26");
        params.put("role",roleName);
        String pdata=info.get("pdata").replace("&","%26");
        params.put("pdata",pdata);
        params.put("goodsid",info.get("goodsId"));
        params.put("lid",info.get("lid"));
        params.put("pid",info.get("pid"));
        params.put("uid",info.get("uid"));
        params.put("vipLevel",info.get("vipLevel"));
        params.put("payType","1");
        params.put("areaid",info.get("areaid"));
        params.put("role_id",info.get("roleid"));
        params.put("atype",info.get("atype"));
        params.put("userIP",info.get("userIP"));
        params.put("roleLevel",info.get("roleLevel"));
        params.put("goodsNum",info.get("goodsNum"));
        String goodsName=info.get("goodName").replace("#","%23").replace("?","%3F").replace("&","%26");
        params.put("goodsName",goodsName);
        params.put("payName",info.get("payName"));
        params.put("ext",info.get("pext"));
        params.put("pkid",info.get("pkid"));
        params.put("token",info.get("token"));
        params.put("money",info.get("money"));
        params.put("gameOrder",info.get("gameOrder"));
        params.put("pcid",info.get("pcid"));
        params.put("account",info.get("account"));
        params.put("aid",info.get("aid"));
        params.put("cid",info.get("cid"));
        params.put("osid","1");
        params.put("mac",info.get("mac"));
        params.put("test11","1");
        params.put("appid",ZsPlatform.init.getAppid());
        // MD5 of uid, token, gameOrder and money joined with no separator in this exact order,
        // followed by a fixed key; a missing field adds the text "null", and changing the order
        // changes the signature.
        params.put("sign", RequestManager.getMd5(info.get("uid") + info.get("token")+info.get("gameOrder")+info.get("money")+"YOUR_H5_PAY_KEY"));

        // "?" is added directly after PAY_TYPE_SWITCH, so that constant must be a URL that can
        // take a query string.
        String param="?"+params.toString();
        String url=OutilString.PAY_TYPE_SWITCH+param;
        BaseZHwanCore.sendLog("发起支付请求："+url);
        // Registered before loadUrl so that the first page can already call android.fromWebOpenPay
        // and android.fromWebClose.
        webView.addJavascriptInterface(new JsAObj(),"android");
        webView.loadUrl(url);
    }

    @Override
    protected PayPresenter createPresenter() {
         payPresenter = new PayPresenter(this,mContext);
        return payPresenter;
    }

    /**
     * Page scripts call these methods as android.*, but they run off the UI thread, so each posts
     * its work through runOnUiThread; this needs mContext to be an Activity, otherwise the cast
     * throws ClassCastException.
     */
    public class JsAObj{
        @JavascriptInterface
        public void fromWebOpenPay(final int code, final String json, final String jsonStr){
            ((Activity)mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BaseZHwanCore.sendLog("fromWebOpenPay:code="+code+ "\nfromWebOpenPay:jsonStr="+jsonStr);
                    // Only code 1 starts a payment; other codes are only logged and the dialog
                    // stays open.
                    if(code == 1){
                        // The page sends & as the entity &amp;, which is turned back before
                        // parsing, e.g. "a=1&amp;b=2" becomes "a=1&b=2".
                        String jsonStrEscape = jsonStr.replace("&amp;","&");
                        openPay(jsonStrEscape);
                    }

                }
            });
        }
        @JavascriptInterface
        public void fromWebClose(final int code, final String data){
            BaseZHwanCore.sendLog("fromWebClose:code="+code+ "\ndata="+data);
            ((Activity)mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                    // A close started by the page reports code 2 with an empty Bundle.
                    tgPlatFormListener.payCallback(2, new Bundle());
                }
            });
        }
    }

    //payName为11或99时走微信小程序支付，其余交给presenter处理
    private void openPay(String jsonStr){
        // Copies every top-level JSON key into a string map through optString, so numbers become
        // text, e.g. {"payName":99} gives payName "99".
        try {
            JSONObject obj = new JSONObject(jsonStr);
            final HashMap<String, String> info = new HashMap<>();
            Iterator<String> it = obj.keys();
            while (it.hasNext()) {
                String key = it.next();
                String value = obj.optString(key);
                info.put(key, value);
            }
            String payName = obj.optString("payName");
            // The dialog is dismissed before routing, so each branch below reports its outcome
            // through tgPlatFormListener, not through the page.
            dismiss();
            if ("11".equals(payName) || "99".equals(payName)) {
                // Both mini-program routes need the WeChat package; without it the user gets a
                // toast, code 2 is reported and no request is sent.
                if (!PayWebDialog.checkAppInstalled(mContext, "com.tencent.mm")) {
                    OutilTool.showTost_zs(mContext, "需要安装微信");
                    tgPlatFormListener.payCallback(2, new Bundle());
                } else {
                    if (mContext.checkCallingOrSelfPermission(Manifest.permission.INTERNET)
                            != PackageManager.PERMISSION_GRANTED) {
                        System.out.println("请添加网络访问权限");
                        OutilTool.showTost_zs(mContext, "请确保网络链接正常");
                        tgPlatFormListener.payCallback(2, new Bundle());
                        return;
                    }
                    if ("11".equals(payName)) {
                        ipaynowWXMin(info);
                    } else if ("99".equals(payName)) {
                        payMyWXMin(info);
                    }
                }
            } else {
                // Any other payName goes to the presenter, including an empty one when the key is
                // absent.
                payPresenter.singalPay(mContext,info,tgPlatFormListener,mRequestManager);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            BaseZHwanCore.sendLog(e.getMessage());
            OutilTool.showTost_zs(mContext,"网络请求错误，请重试");
            tgPlatFormListener.payCallback(2,new Bundle());
        }
    }

    private void ipaynowWXMin(final HashMap<String,String> payInfo) {

        // Registers the order on the server. On success, the server's "info" string goes to
        // RyWXMinPayDialog, which then takes over the rest of the flow. A false status goes to
        // showPayErrorDialog.
        mRequestManager.payRegist(payInfo, new RequestCallBack() {
            @Override
            public void onRequestSuccess(String content) {
                //开启微信小程序支付
                try {
                    JSONObject jsonObj = new JSONObject(content);
                    // getBoolean throws when "status" is missing or is not a boolean; the catch
                    // then reports code 2 with an "errorMessage" entry.
                    boolean loginback = jsonObj.getBoolean("status");
                    if (loginback) {
                        RyWXMinPayDialog ryWXMinPayDialog = new RyWXMinPayDialog(mContext,payInfo,jsonObj.optString("info"),tgPlatFormListener);
                        ryWXMinPayDialog.show();
                    } else {
                        showPayErrorDialog(jsonObj);
                    }
                } catch (JSONException e) {
                    Bundle bundle = new Bundle();
                    bundle.putString("errorMessage", "支付失败");
                    tgPlatFormListener.payCallback(2, bundle);
                }
            }

            @Override
            public void onRequestError(String errorMsg) {
                OutilTool.showTost_zs(mContext, "网络错误" + errorMsg);
                tgPlatFormListener.payCallback(2, new Bundle());
            }

            @Override
            public void onRequestTimeout(String errorMsg) {
                OutilTool.showTost_zs(mContext, "网络请求超时" + errorMsg);
                tgPlatFormListener.payCallback(2, new Bundle());
            }
        }, true);

    }

    private void showPayErrorDialog(JSONObject jsonObj) throws JSONException {
        // getString throws when "info" is absent, and the exception reaches the caller's catch,
        // which reports code 2. If info equals the expired-login text, the dialog switches to
        // logout mode with its own button label.
        final String debuginfo=jsonObj.getString("info");
        final boolean isLogout = "登录信息已过期，请重新登录".equals(debuginfo);
        ry_hxmayi_SdkDialog_logout dialog=new ry_hxmayi_SdkDialog_logout(mContext, new TgSdkResultListener() {
            @Override
            public void onCallback(int code, Bundle bundle) {
                BaseZHwanCore.sendLog(""+debuginfo);
                Bundle result = new Bundle();
                result.putString("errorMessage", debuginfo);
                // Only logout mode combined with code 1 from the dialog leads to LoginOutCallback;
                // every other case reports payCallback(2) carrying the server's message.
                if (isLogout && code == 1) {
                    tgPlatFormListener.LoginOutCallback(1, result);
                } else {
                    tgPlatFormListener.payCallback(2, result);
                }

            }
        }, true, "充值限制", debuginfo, isLogout?"去登录": "确定", isLogout);
        if(!dialog.isShowing()){
            dialog.show();
        }
    }

    private void showLoadingView() {
        zapaywebView_loadingLinear.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);
    }

    private void showWebView() {
        zapaywebView_loadingLinear.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
    }

    /**
     * Same registration as ipaynowWXMin, but here the server's "info" is an object describing the
     * mini program. It is packed into a Bundle and launched through RyPayMinProgramPlugin, and the
     * result comes back later in onPayTransResult.
     */
    private void payMyWXMin(final HashMap<String,String> payInfo) {
        mRequestManager.payRegist(payInfo, new RequestCallBack() {
            @Override
            public void onRequestSuccess(String content) {
                //开启微信小程序支付
                try {
                    JSONObject jsonObj = new JSONObject(content);
                    // optBoolean treats a missing "status" as false, which leads to
                    // showPayErrorDialog instead of the catch.
                    boolean loginback = jsonObj.optBoolean("status");
                    if (loginback) {
                        JSONObject object=jsonObj.getJSONObject("info");
                        String appId=object.optString("appid");
                        String userName=object.optString("userName");
                        String path=object.optString("path");
                        int miniProgramType=object.optInt("miniprogramType");

                        Bundle bundle=new Bundle();
                        bundle.putString("appId",appId);
                        bundle.putString("userName",userName);
                        bundle.putString("path",path);
                        // gameOrder is read from the `info` field given to the constructor, not
                        // from the payInfo map parsed from the page.
                        bundle.putString("gameOrder",info.get("gameOrder"));
                        bundle.putInt("miniProgramType",miniProgramType);
                        //支付
                        RyPayMinProgramPlugin plugin= RyPayMinProgramPlugin.getInstance().init(mContext);
                        plugin.setCallResultReceiver(new RyReceivePayResult() {
                            @Override
                            public void onPayTransResult(ResponseParams responseParams) {
                                dismiss();
                                String respCode = responseParams.respCode;
                                String errorCode = responseParams.errorCode;
                                String errorMsg =responseParams.respMsg;
                                StringBuilder temp = new StringBuilder();
                                // "00" means success, "02" cancel, "01" failure with error code
                                // and message, "03" unknown; only "00" leads to payCallback code
                                // 1. respCode must not be null, or equals throws.
                                if (respCode.equals ( "00" )) {
                                    temp.append ( "交易状态:" ).append ( "成功" );
                                } else if (respCode.equals ( "02" )) {
                                    temp.append ( "交易状态:" ).append ( "取消" );
                                } else if (respCode.equals ( "01" )) {
                                    temp.append ( "交易状态:" ).append ( "失败" ).append ( "\n" )
                                            .append ( "错误码:" ).append ( errorCode )
                                            .append ( "原因:" + errorMsg );
                                } else if (respCode.equals ( "03" )) {
                                    temp.append ( "交易状态:" ).append ( "未知" ).append ( "\n" )
                                            .append ( "原因:" + errorMsg );
                                } else {
                                    temp.append ( "respCode=" ).append ( respCode ).append ( "\n" )
                                            .append ( "respMsg=" ).append ( errorMsg );
                                }
                                BaseZHwanCore.sendLog(temp.toString());
                                tgPlatFormListener.payCallback(respCode.equals ( "00" )?1:2, new Bundle());

                                // Sales reporting runs only when the config file's isReport
                                // property is "1", and only after payCallback has been sent.
                                Properties ini = OutilTool.readPropertites(mContext, OutilString.CONFIG_FILE);
                                String isReport = ini.getProperty("isReport");
                                if ("1".equals(isReport)) {
                                    saveJrttData(payInfo);
                                    ReportData reportData = new ReportData();
                                    reportData.sendReportPay(mContext,payInfo,"微信小程序-zh",info.get("gameOrder"));
                                }
                            }
                        }).pay(bundle);
                    } else {
                        showPayErrorDialog(jsonObj);
                    }
                } catch (JSONException e) {
                    Bundle bundle = new Bundle();
                    bundle.putString("errorMessage", "支付失败");
                    tgPlatFormListener.payCallback(2, bundle);
                }
                // Reached after both the launch branch and the error branches, so the dialog
                // closes as soon as the server's answer is handled.
                dismiss();
            }

            @Override
            public void onRequestError(String errorMsg) {
                OutilTool.showTost_zs(mContext, "网络错误" + errorMsg);
                tgPlatFormListener.payCallback(2, new Bundle());
                dismiss();
            }

            @Override
            public void onRequestTimeout(String errorMsg) {
                OutilTool.showTost_zs(mContext, "网络请求超时" + errorMsg);
                tgPlatFormListener.payCallback(2, new Bundle());
                dismiss();
            }
        }, true);

    }

    /**
     * Reads goodsName, goodsId, goodsNum and money from the map it is given. ".00" is stripped
     * before parsing, e.g. "6.00" gives 6. A value like "6.50" or a missing key throws, and the
     * catch only logs it, so nothing is saved.
     */
    private void saveJrttData(HashMap<String,String> info){
        try {
            JrttPayBean payBean=new JrttPayBean();
            payBean.setOrderId(info.get("gameOrder"));
            payBean.setGoodDes(info.get("goods"));
            payBean.setGoodName(info.get("goodsName"));
            payBean.setGoodId(info.get("goodsId"));
            payBean.setGoodNum(Integer.parseInt(info.get("goodsNum")));
            payBean.setPayType("微信小程序-zh");

            String money=info.get("money").replace(".00","");
            payBean.setMomey(Integer.parseInt(money));
            new JrttPayDao(mContext).saveJrttPayData(payBean);
        } catch (Exception e) {
            BaseZHwanCore.sendLog("保存支付信息发生异常");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handles only the first event of a Back press (repeat count 0) and returns true, so the
        // default Back handling never closes the dialog directly.
        if (keyCode == KeyEvent.KEYCODE_BACK&& event.getRepeatCount() == 0){
            if(closeDialog==null){
                closeDialog=new SdkDialog_Type(mContext, new TgSdkResultListener() {
                    @Override
                    public void onCallback(int code, Bundle bundle) {
                        // Code 2 from the prompt cancels the payment; other codes leave everything
                        // as it is. In that order, it closes the prompt, adds the cancel message
                        // to the received bundle, reports code 2, dismisses this dialog and
                        // destroys the WebView.
                        if(code==2){
                            closeDialog.dismiss();
                            bundle.putString("errorMessage", "支付取消");
                            tgPlatFormListener.payCallback(2, bundle);
                            dismiss();
                            webView.destroy();
                        }
                    }
                }, "未成功支付，是否取消此次充值？", "取消", "确定");
            }
            closeDialog.show();
            return true;
        }else{
            return super.onKeyDown(keyCode, event);
        }

    }
}
