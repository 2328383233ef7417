/*
 * Presenter for the account flows: registration with an SMS code, automatic registration, password
 * login, SMS code requests and password reset. Each flow builds its request from the InitBeanmayi
 * settings, sends it through RequestManager and handles the JSON reply in a RequestCallBack.
 * Success paths fill the static LoginInfomayi account, uid and token fields, write a JSON summary
 * into init, show a welcome dialog and then notify the view. Every failure and both SMS/reset
 * successes go to loginview.setOnfailture with one of the int codes below; registration outcomes
 * are also reported to ZsReport.
 */
package com.bravaRa.view.presenter;

import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;

import com.lanvadex.core.RequestCallBack;
import com.lanvadex.core.RequestManager;
import com.lanvadex.means.OutilTool;
import com.lanvadex.msdk.api.GameTimeStatisticUtil;
import com.lanvadex.msdk.api.InitBeanmayi;
import com.lanvadex.msdk.api.LoginInfomayi;
import com.lanvadex.msdk.api.listener.TgPlatFormListener;
import com.lanvadex.msdk.api.sdk.ZsPlatform;
import com.soldano.report.ZsReport;
import com.bravaRa.view.com.RyLoginWelcomeDialog;
import com.bravaRa.view.imview.RyLoginView;

import java.sql.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no per-request state of its own; everything a callback needs is captured from the method's
 * final parameters or written to init and static fields.
 */
public class RyLoginPresenter extends RyBasePresenter<RyLoginView> {
	/**
	 * Set only by the constructor; every callback reports through this reference, so it must be
	 * non-null before any request finishes.
	 */
	public RyLoginView loginview;

	/**
	 * Result codes passed as the first argument of setOnfailture. Codes 5 and 6 are successes that
	 * still travel through setOnfailture, so the view must branch on the code, not on the method
	 * name.
	 */
	public static final int   register_fail=1;
	public static final int   get_account=2;
	public static final int   login_fail=3;
	public static final int   FIND_TEMP_ACCOUNT_FAIL=4;
	public static final int   SEND_CODE_SECCUSS=5;
	public static final int   CHANGE_PWD_SECCUSS=6;
	public static final int   LOGIN_ERROR_THIRD=7;

	public RyLoginPresenter(RyLoginView view){

		this.loginview =view;
	}
	/**
	 *  带验证码注册账号
	 */
	public void registerAccount(final Context context,final RequestManager rManager,final TgPlatFormListener loginListener, final String names, final String pw, final String code,  final InitBeanmayi init) {

		// Cleared before the request so a phone from an earlier session is not left behind if this
		// registration fails.
		LoginInfomayi.zhognshangPhone ="";

		LoginInfomayi info=new LoginInfomayi();
		info.putUserName(names);
		// The password is encrypted with OutilTool's public-key helper before it is sent;
		// loginAccount, by contrast, passes its password through unchanged.
		info.putpwWord(OutilTool.encryptByPublic(pw));
		info.putthisIp(init.getWifiIp());
		info.putgameId(init.getGameid());
		info.putplamId(init.getplatform());
		info.putchannel(init.getchannel());
		info.putareaId(init.getarea());
		// Built once and reused for the request body and for both statistics calls below, so all
		// three carry the same device info.
		String pdata=OutilTool.addcommantinfo(context, init.getWifiIp(), init.getversion());
		info.putPdata(pdata);

		rManager.loginRegist(init, info, code, new RequestCallBack()
		{
			// A timeout counts as a failed registration: the view gets register_fail and ZsReport
			// gets isRegisterSuccess "0".
			public void	onRequestTimeout(String errorMsg){
				loginview.setOnfailture(register_fail,"网络超时");
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("isRegisterSuccess", "0");
				map.put("registerType", "mobile");
				ZsReport.getInstance().onRegisterEvent(context, map);
			}
			public void onRequestSuccess(String content) {
				try
				{
					// Only the millisecond value is used, so this equals
					// System.currentTimeMillis() stored as the login time.
					Date curDate= new Date(System.currentTimeMillis());
					init.setLogintime2(curDate.getTime());//登陆时间
					init.setLoginmemory2(OutilTool.getMemory(context));

					JSONObject jsonObj = new JSONObject(content);
					// getBoolean throws JSONException if "status" is missing or not a boolean;
					// that lands in the catch below as a generic failure.
					boolean registback =jsonObj.getBoolean("status");
					if(registback)
					{
						init.setStatus("1");
						JSONObject data = new JSONObject(content).getJSONObject("info");

						// "realnamelimit3" holds a JSON object encoded as a string, so it is
						// parsed a second time. If it is absent or malformed the exception skips
						// the rest of this branch, but the status "1" set above stays in init.
						JSONObject realNameLimitData = new JSONObject(data.getString("realnamelimit3"));
						String  uid = data.getString("uid");
						GameTimeStatisticUtil.recordGameLimitInfo(realNameLimitData,uid,context,rManager);

						// Builds the summary stored in init:
						// {"status","flag","url","info":{"uid","account"}}. In this flow "account"
						// is filled from the reply's "phone" field.
						HashMap<String, Object> loginMap = new HashMap<String, Object>();
						HashMap<String, Object> infoMap = new HashMap<String, Object>();

						loginMap.put("status", jsonObj.get("status"));
						loginMap.put("flag", jsonObj.get("flag"));
						loginMap.put("url", jsonObj.get("url"));
						infoMap.put("uid",  data.get("uid"));
						infoMap.put("account", data.get("phone"));
						loginMap.put("info", infoMap);

						String outinfo = OutilTool.mapToJson(loginMap);

						// Unlike the other flows, this one always records the phone, because the
						// user registered with it.
						LoginInfomayi.zhognshangPhone=data.getString("phone");

						init.setOufo(outinfo);

						// 提示用户登录成功
						new RyLoginWelcomeDialog(context, data.getString("phone"), data.getString("uid")).show();

						// Issued before the static fields are set, so it must not rely on
						// zhognshangUid or zhognshangToken.
						rManager.getUserAge(context,uid);

						// Values are prefixed with "" so each is stored as a String; this Bundle
						// is what the view hands to the game's listener.
						Bundle mBundle = new Bundle();
						mBundle.putString("uid", "" + data.getString("uid"));
						mBundle.putString("token", "" + data.getString("token"));
						mBundle.putString("name", "" + data.getString("phone"));

						// 保存用户信息
						System.out.println("account:" + data.getString("account") + "   uid:" + data.getString("uid"));
						// These static fields are read by setLoginInfo below, so they must be
						// assigned before that call.
						LoginInfomayi.zhognshangAccount = data.getString("account");
						LoginInfomayi.zhognshangUid = data.getString("uid");
						LoginInfomayi.zhognshangToken = data.getString("token");

						// 登录信息统计
						logininfo(rManager, context, init, pdata);
						// 设置实名验证限制
						ZsPlatform.realNameLimit = data.optInt("realnamelimit");

						// Called only after every static field and realNameLimit is set, so the
						// listener sees a complete session.
						loginview.registOnsuccess(loginListener, mBundle);
						// Saves the session locally with the uid, token and account just stored.
						OutilTool.setLoginInfo(context,"1001",LoginInfomayi.zhognshangUid,LoginInfomayi.zhognshangToken,LoginInfomayi.zhognshangAccount);

						// Reported last, so a JSONException thrown anywhere above is reported only
						// as failure by the catch block, never as both.
						HashMap<String, String> map = new HashMap<>();
						map.put("isRegisterSuccess", "1");
						map.put("registerType", "mobile");
						ZsReport.getInstance().onRegisterEvent(context, map);
					}else
					{
						// Failure reply: "info" carries the server's message string, which is both
						// stored in init and shown to the user, and the token is cleared so no
						// stale session stays usable.
						init.setStatus("0");
						JSONObject data = new JSONObject(content);
						init.setOufo(""+data.getString("info"));
						LoginInfomayi.zhognshangToken="";
						loginview.setOnfailture(register_fail,data.getString("info"));
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("isRegisterSuccess", "0");
						map.put("registerType", "mobile");
						ZsReport.getInstance().onRegisterEvent(context, map);

					}
					// 注册权限统计
					loginPower(rManager, context, init, pdata);
				} catch (JSONException e) {
					// Covers malformed JSON and any missing field; the server's own message is
					// lost and a fixed text is shown instead.
					loginview.setOnfailture(register_fail,"失败");
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("isRegisterSuccess", "0");
					map.put("registerType", "mobile");
					ZsReport.getInstance().onRegisterEvent(context, map);
				}
			}

			@Override
			public void onRequestError(String errorMsg) {
				// A network error is handled the same as a timeout, with a different message.
				loginview.setOnfailture(register_fail,"网络错误");
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("isRegisterSuccess", "0");
				map.put("registerType", "mobile");
				ZsReport.getInstance().onRegisterEvent(context, map);
			}
		}, true);
	}
	/**
	 * 自动游戏
	 */
	public void registerAccount(final Context context, final RequestManager rManager, final TgPlatFormListener loginListener, final String names, final String pw, boolean isAuto,  final InitBeanmayi init) {
		// Same flow as the code-based overload but without a verification code and with isAuto
		// forwarded to loginRegist. Here the reply's "account" field names the user, and
		// zhognshangPhone stays empty after success.
		LoginInfomayi.zhognshangPhone ="";
		LoginInfomayi info=new LoginInfomayi();
		info.putUserName(names);
		info.putpwWord(OutilTool.encryptByPublic(pw));
		info.putthisIp(init.getWifiIp());
		info.putgameId(init.getGameid());
		info.putplamId(init.getplatform());
		info.putchannel(init.getchannel());
		info.putareaId(init.getarea());

		// Declared final so the anonymous callback can pass it to the statistics calls.
		final String pdata=OutilTool.addcommantinfo(context, init.getWifiIp(), init.getversion());
		info.putPdata(pdata);
		rManager.loginRegist(init, info, new RequestCallBack()
		{
			public void	onRequestTimeout(String errorMsg){
				loginview.setOnfailture(register_fail,"网络超时");
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("isRegisterSuccess", "0");
				map.put("registerType", "mobile");
				ZsReport.getInstance().onRegisterEvent(context, map);
			}
			public void onRequestSuccess(String content) {
				try
				{
					Date curDate= new Date(System.currentTimeMillis());
					init.setLogintime2(curDate.getTime());//登陆时间
					init.setLoginmemory2(OutilTool.getMemory(context));

					JSONObject jsonObj = new JSONObject(content);
					boolean registback =jsonObj.getBoolean("status");
					if(registback)
					{
						init.setStatus("1");
						JSONObject data = new JSONObject(content).getJSONObject("info");

						JSONObject realNameLimitData = new JSONObject(data.getString("realnamelimit3"));
						String  uid = data.getString("uid");
						GameTimeStatisticUtil.recordGameLimitInfo(realNameLimitData,uid,context,rManager);

						HashMap<String, Object> loginMap = new HashMap<String, Object>();
						HashMap<String, Object> infoMap = new HashMap<String, Object>();

						loginMap.put("status", jsonObj.get("status"));
						loginMap.put("flag", jsonObj.get("flag"));
						loginMap.put("url", jsonObj.get("url"));
						infoMap.put("uid",  data.get("uid"));
						// Uses "account" rather than "phone", since an automatic account need not
						// have a phone.
						infoMap.put("account", data.get("account"));
						loginMap.put("info", infoMap);

						String outinfo = OutilTool.mapToJson(loginMap);

						init.setOufo(outinfo);

						new RyLoginWelcomeDialog(context, data.getString("account"), data.getString("uid")).show();
						rManager.getUserAge(context,uid);
						Bundle mBundle = new Bundle();
						mBundle.putString("uid", "" + data.getString("uid"));
						mBundle.putString("token", "" + data.getString("token"));
						mBundle.putString("name", "" + data.getString("account"));
						// Adds an "account" key that the code-based overload does not send.
						mBundle.putString("account", "" + data.getString("account"));

						// 保存用户信息
						System.out.println("account:" + data.getString("account") + "   uid:" + data.getString("uid"));
						LoginInfomayi.zhognshangAccount = data.getString("account");
						LoginInfomayi.zhognshangUid = data.getString("uid");
						LoginInfomayi.zhognshangToken = data.getString("token");
						// 登录信息统计
						logininfo(rManager, context, init, pdata);
						// 设置实名验证限制
						ZsPlatform.realNameLimit = data.optInt("realnamelimit");
						// Same ordering rule as the other overload: the listener runs only after
						// the static session fields are filled.
						loginview.registOnsuccess(loginListener, mBundle);
						OutilTool.setLoginInfo(context,"1001",LoginInfomayi.zhognshangUid,LoginInfomayi.zhognshangToken,LoginInfomayi.zhognshangAccount);

						HashMap<String, String> map = new HashMap<>();
						map.put("isRegisterSuccess", "1");
						map.put("registerType", "mobile");
						ZsReport.getInstance().onRegisterEvent(context, map);

					}else
					{
						init.setStatus("0");
						JSONObject data = new JSONObject(content);
						init.setOufo(""+data.getString("info"));
						LoginInfomayi.zhognshangToken="";
						loginview.setOnfailture(register_fail,data.getString("info"));
						HashMap<String, String> map = new HashMap<>();
						map.put("isRegisterSuccess", "0");
						map.put("registerType", "mobile");
						ZsReport.getInstance().onRegisterEvent(context, map);
					}
					loginPower(rManager, context, init, pdata);
				} catch (Exception e) {
					loginview.setOnfailture(register_fail,"失败");
					HashMap<String, String> map = new HashMap<>();
					map.put("isRegisterSuccess", "0");
					map.put("registerType", "mobile");
					ZsReport.getInstance().onRegisterEvent(context, map);
				}
			}

			@Override
			public void onRequestError(String errorMsg) {
				loginview.setOnfailture(register_fail,"网络错误");
				HashMap<String, String> map = new HashMap<>();
				map.put("isRegisterSuccess", "0");
				map.put("registerType", "mobile");
				ZsReport.getInstance().onRegisterEvent(context, map);
			}
		},true, isAuto);
	}
	/**
	 * 登录账号
	 */
	public void loginAccount(final Context context, final RequestManager rManager, final String name, final String pass, final InitBeanmayi init, final TgPlatFormListener loginListener)
	{
		// The password goes in as given, with no encryption here, so callers must supply it in the
		// form loginRequst expects.
		LoginInfomayi info=new LoginInfomayi();
		info.putUserName(name);
		info.putpwWord(pass);
		info.putthisIp(init.getWifiIp());
		info.putgameId(init.getGameid());
		info.putplamId(init.getplatform());
		info.putchannel(init.getchannel());
		info.putareaId(init.getarea());
		// Only login sends the pkid from init.
		info.putPkid(init.getPkid());

		final String pdata=OutilTool.addcommantinfo(context, init.getWifiIp(), init.getversion());
		info.putPdata(pdata);

		// Phone is cleared after the request is built but before it is sent, so it stays empty
		// unless the reply carries one.
		LoginInfomayi.zhognshangPhone ="";
		rManager.loginRequst(init, info,new RequestCallBack()
		{
			@Override
			public void	onRequestTimeout(String errorMsg){
				// Login timeouts and errors update the view only; nothing is reported to ZsReport.
				loginview.setOnfailture(login_fail,"网络超时");
			}
			public void onRequestSuccess(String content) {
				try
				{
					Date curDate= new Date(System.currentTimeMillis());
					init.setLogintime2(curDate.getTime());//登陆时间
					init.setLoginmemory2(OutilTool.getMemory(context));
					JSONObject jsonObj = new JSONObject(content);
					boolean loginback =jsonObj.getBoolean("status");
					if(loginback)
					{
						init.setStatus("1");
						JSONObject data = new JSONObject(content).getJSONObject("info");

						JSONObject realNameLimitData = new JSONObject(data.getString("realnamelimit3"));
						String  uid = data.getString("uid");
						GameTimeStatisticUtil.recordGameLimitInfo(realNameLimitData,uid,context,rManager);

						// Treats an empty or literal "null" phone as absent. Example: phone ""
						// leaves zhognshangPhone empty and uses the "account" field as the display
						// name; phone "138..." is used both as name and stored phone.
						String account=data.getString("phone");
						if(account!=null&&!"null".equals(account)&&!"".equals(account))
						{
							LoginInfomayi.zhognshangPhone=account;
						}else
						{
							account=data.getString("account");
						}
						HashMap<String, Object> loginMap = new HashMap<String, Object>();
						HashMap<String, Object> infoMap = new HashMap<String, Object>();

						loginMap.put("status", jsonObj.get("status"));
						loginMap.put("flag", jsonObj.get("flag"));
						loginMap.put("url", jsonObj.get("url"));
						infoMap.put("uid",  data.get("uid"));
						// The summary uses the chosen display name, while zhognshangAccount below
						// always takes the raw "account" field.
						infoMap.put("account", account);
						loginMap.put("info", infoMap);

						String outinfo = OutilTool.mapToJson(loginMap);

						init.setOufo(outinfo);

						// 提示用户登录成功
						new RyLoginWelcomeDialog(context, account, data.getString("uid")).show();

						rManager.getUserAge(context,uid);

						Bundle mBundle = new Bundle();
						mBundle.putString("uid", "" + data.getString("uid"));
						mBundle.putString("name", "" + account);
						mBundle.putString("token", "" + data.getString("token"));

						// 保存用户信息
						LoginInfomayi.zhognshangAccount = data.getString("account");
						// Assigned before setLoginInfo reads them.
						LoginInfomayi.zhognshangUid = data.getString("uid");
						LoginInfomayi.zhognshangToken = data.getString("token");

						// 登录信息统计
						logininfo(rManager, context, init, pdata);
						// optInt yields 0 when "realnamelimit" is missing, instead of throwing.
						ZsPlatform.realNameLimit = data.optInt("realnamelimit");
						// Login success goes to loginOnsuccess, while both registration flows use
						// registOnsuccess.
						loginview.loginOnsuccess(loginListener, mBundle);
						OutilTool.setLoginInfo(context,"1001",LoginInfomayi.zhognshangUid,LoginInfomayi.zhognshangToken,LoginInfomayi.zhognshangAccount);

					}else
					{
						JSONObject data = new JSONObject(content);
						init.setStatus("0");
						init.setOufo(""+data.getString("info"));
						LoginInfomayi.zhognshangToken="";
						loginview.setOnfailture(login_fail,""+data.getString("info"));
					}
					// Runs after both success and server-side failure, but is skipped if parsing
					// threw.
					loginPower(rManager, context, init, pdata);
				} catch (Exception e) {
					loginview.setOnfailture(login_fail,"失败");
				}
			}
			@Override
			public void onRequestError(String errorMsg) {
				loginview.setOnfailture(login_fail,"网络错误");
			}
		},true);
	}
	/**
	 * 登陆信息统计
	 */

	public void logininfo(RequestManager rManager, final Context context, final InitBeanmayi init, String pdata) {

		// Forwards init and the shared pdata; the second argument is always null here.
		rManager.statisticsLoginInfo(init, null, pdata);

	}

	/**
	 * 游戏权限统计
	 *
	 */

	public void loginPower(RequestManager rManager, final Context context, final InitBeanmayi init, String pdata) {

		// Same shape as logininfo but sends to the permission statistics call.
		rManager.statisticsLoginPower(init, null, pdata);
	}

	/**
	 * Requests an SMS code of the given type. The Android ID stands in for the device identifier,
	 * and phone must be non-null because it is trimmed.
	 */
	public void getComfirmCode(final String type, RequestManager requestManager, String phone, final Context context) {
		String imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

		// Smcode 参数：uid（传空）、手机号、设备号、验证码类型
		requestManager.Smcode("", phone.trim(), imei, type, new RequestCallBack() {
			@Override
			public void onRequestError(String content) {
				// Errors and timeouts use register_fail even when the request came from a
				// password-reset screen.
				loginview.setOnfailture(register_fail,"网络出错误，请重试");
			}

			@Override
			public void onRequestSuccess(String content) {
				try {
					JSONObject jsonObj = new JSONObject(content);
					boolean loginback = jsonObj.getBoolean("status");
					// Read before the branch, so a reply without "info" fails as a whole and shows
					// the fixed code-failure text.
					String info = jsonObj.getString("info");

					if (loginback) {
						// Success goes through the failure callback with SEND_CODE_SECCUSS and the
						// server's message.
						loginview.setOnfailture(SEND_CODE_SECCUSS,info);
					} else {
						loginview.setOnfailture(register_fail, info);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					loginview.setOnfailture(register_fail,"验证码获取失败");
				}
			}

			@Override
			public void onRequestTimeout(String errorMsg) {
				loginview.setOnfailture(register_fail,"网络超时");
			}
		}, true);
	}

	/**
	 * Resets the password with an SMS code. The new password is sent as given, and only the view
	 * is notified.
	 */
	public void findPWD(final Context context, RequestManager rManager, final TgPlatFormListener loginlistener, String phone, String pwd, String checkedCode) {

		rManager.findPwd(context, phone, pwd, checkedCode,new RequestCallBack() {
			@Override
			public void onRequestError(String content) {
				loginview.setOnfailture(register_fail,"网络出错误，请重试");
				
			}

			@Override
			public void onRequestSuccess(String content) {
				try {
					JSONObject jsonObj = new JSONObject(content);
					boolean loginback = jsonObj.getBoolean("status");
					String info = jsonObj.getString("info");

					if (loginback) {
						// A successful reset is reported as CHANGE_PWD_SECCUSS through
						// setOnfailture, like the SMS success above.
						loginview.setOnfailture(CHANGE_PWD_SECCUSS,info);
					} else {
						loginview.setOnfailture(register_fail, info);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A parse failure here shows the same fixed text as the code request.
					loginview.setOnfailture(register_fail,"验证码获取失败");
				}

			}
			@Override
			public void onRequestTimeout(String errorMsg) {
				loginview.setOnfailture(register_fail,"网络超时");
				
			}
		});
	}


}
