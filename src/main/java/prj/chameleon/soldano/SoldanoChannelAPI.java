/*
 * Bridges the generic channel layer to the ZSwanCore SDK: onCreate registers a single
 * TgPlatFormListener, and each request method (init, login, buy, exit) stores its IDispatcherCb in
 * a field so the matching SDK callback can answer it later. Success in the SDK callbacks is
 * signalled by code 1 and is translated into the dispatcher result codes used here. uploadUserData
 * caches server name, role level and VIP level, which buy later copies into the payment map, so it
 * should run before a purchase. Activity lifecycle events are forwarded unchanged to the SDK after
 * the superclass handles them.
 */
package prj.chameleon.soldano;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.ijunhai.sdk.common.util.Log;
import com.lanvadex.msdk.ZSwanCore;
import com.lanvadex.msdk.api.listener.TgPlatFormListener;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import prj.chameleon.channelapi.IAccountActionListener;
import prj.chameleon.channelapi.IDispatcherCb;
import prj.chameleon.channelapi.SingleSDK;
import prj.chameleon.entity.PayParam;
import prj.chameleon.entity.UserInfo;
import prj.chameleon.entity.UserUploadParam;
import prj.chameleon.util.JsonMaker;

public class SoldanoChannelAPI extends SingleSDK {

    /**
     * Answered from InitCallback, or directly by init when the SDK finished first.
     */
    private IDispatcherCb initCb;
    private IDispatcherCb loginCb;
    private IDispatcherCb payCb;
    private IDispatcherCb exitCb;
    /**
     * Set when InitCallback arrives before init has supplied a callback, so init can report
     * success immediately instead of waiting for a callback that already fired.
     */
    private boolean isInit = false;
    /**
     * These three values are cached by uploadUserData and remain null until it runs; buy puts them
     * into the payment map as they are.
     */
    private String roleLevel;
    private String serverName;
    private String vipLevel;
    @Override
    public void onCreate(Activity activity) {
        super.onCreate(activity);
        // Registers the SDK listener once per onCreate, so every later SDK result flows through
        // this anonymous listener into the stored callbacks.
        ZSwanCore.getInstance().init(activity, "", new TgPlatFormListener() {
            @Override
            public void InitCallback(int code, Bundle result) {
                Log.d("soldano InitCallback, code = " + code);
                // Either order works: if init ran first, success is reported here; if this fires
                // first, isInit lets init report it, so success is reported once in both orders.
                if(initCb != null){
                    Log.d("initCb!=null success");
                    initCb.onFinished(0, null);
                } else {
                    isInit = true;
                }
            }

            @Override
            public void LoginCallback(int code, Bundle result) {
                Log.d("soldano LoginCallback, code = " + code);
                // On code 1 the uid and token from the result bundle become the session, and
                // JsonMaker builds the login response with the channel id; any other code is
                // reported as result 4 with no data.
                if (code == 1) {
                    Log.d("soldano login success");
                    UserInfo userInfo = new UserInfo();
                    userInfo.uid = result.getString("uid");
                    userInfo.name = "name";
                    userInfo.sessionID = result.getString("token");
                    JSONObject jsonObject = JsonMaker.makeLoginResponse(userInfo.uid, userInfo.name, userInfo.sessionID, mChannelId, false, "");
                    loginCb.onFinished(0, jsonObject);
                    Log.d("userInfo = " + userInfo);
                }else {
                    loginCb.onFinished(4, null);
                }
            }

            @Override
            public void payCallback(int code, Bundle result) {
                Log.d("soldano payCallback, code = " + code);
                // Code 1 maps to result 0; every other code maps to result 11.
                if (code == 1) {
                    Log.d("soldano pay success");
                    payCb.onFinished(0, null);
                }else {
                    payCb.onFinished(11, null);
                }
            }

            @Override
            public void ChangeAccountCallback(int code, Bundle result) {
                Log.d("soldano ChangeAccountCallback, code = " + code);
                // A successful account switch is reported as a logout, the same as
                // LoginOutCallback, so the game goes back to its login flow.
                if (code == 1) {
                    accountActionListener.onAccountLogout();
                }
            }

            @Override
            public void ExitCallback(int code, Bundle result) {
                Log.d("soldano ExitCallback, code = " + code);
                // Both branches answer with result 25 and differ only in the content value: 32
                // when the SDK returns code 1, 33 otherwise.
                if (code == 1) {
                    try{
                        JSONObject cbJSon = new JSONObject();
                        cbJSon.put("msg","退出游戏");
                        cbJSon.put("content", 32);
                        cbJSon.put("extra","");
                        exitCb.onFinished(25, cbJSon);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else{
                    try {
                        JSONObject cbJSon = new JSONObject();
                        cbJSon.put("msg","继续游戏");
                        cbJSon.put("content", 33);
                        cbJSon.put("extra","");
                        exitCb.onFinished(25, cbJSon);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void LoginOutCallback(int code, Bundle result) {
                Log.d("soldano LoginOutCallback, code = " + code);
                if (code == 1) {
                    accountActionListener.onAccountLogout();
                }
            }
        });
    }

    @Override
    public void init(Activity activity, boolean isDebug, IDispatcherCb cb) {
        Log.d("soldano init");
        initCb = cb;
        // Covers the case where the SDK finished initialising before this call; otherwise
        // InitCallback will use the callback stored above.
        if(isInit) {
            Log.d("init success!");
            initCb.onFinished(0, null);
        }
    }

    @Override
    public void login(Activity activity, IDispatcherCb cb, IAccountActionListener accountActionListener) {
        Log.d("soldano login");
        // Stored before the SDK login starts so LoginCallback has a target when the result
        // arrives.
        loginCb = cb;
        super.login(activity, cb, accountActionListener);
        ZSwanCore.getInstance().login(activity);
    }

    @Override
    public void logout(Activity activity, IDispatcherCb cb) {
        Log.d("soldano logout");
        // The callback is not stored; the outcome reaches the game only through LoginOutCallback
        // and the account listener.
        ZSwanCore.getInstance().zhuxiao(activity);
    }

    @Override
    public void buy(final Activity activity, final PayParam jhPayParam, final IDispatcherCb cb) {
        super.buy(activity, jhPayParam, cb);
        // Runs on the UI thread; payCb is assigned inside the runnable, before pay is invoked, so
        // payCallback finds it set.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d("soldano buy");
                payCb = cb;
                HashMap<String, String> infos = new HashMap<String, String>();
                infos.put("gameOrder", jhPayParam.getOrderId());
                infos.put("server", jhPayParam.getServerId());
                // The real pay amount is divided by 100 and sent as text; goodsId carries the
                // undivided amount.
                infos.put("money", jhPayParam.getRealPayMoney() / 100 + "");
                infos.put("goodsId", "" + jhPayParam.getRealPayMoney());
                infos.put("goodName", jhPayParam.getProductCount() + jhPayParam.getProductName());
                infos.put("gooddescribe", jhPayParam.getPayInfo());
                infos.put("goodsNum", jhPayParam.getProductCount() + "");
                infos.put("roleLevel", roleLevel);
                infos.put("rolename", jhPayParam.getRoleName());
                infos.put("roleid", jhPayParam.getRoleId());
                infos.put("serverName", serverName);
                infos.put("pext", "");
                infos.put("vipLevel", vipLevel);
                // uid and token come from the inherited userInfo, so a login is expected to have
                // completed before buying.
                infos.put("uid", userInfo.uid);
                infos.put("token", userInfo.sessionID);
                ZSwanCore.getInstance().pay(activity, infos);
            }
        });
    }

    @Override
    public void exit(Activity activity, IDispatcherCb cb) {
        Log.d("soldano exit");
        exitCb = cb;
        ZSwanCore.getInstance().exitGame(activity);
    }

    @Override
    public void uploadUserData(Activity activity, UserUploadParam jhUserParam) {
        super.uploadUserData(activity, jhUserParam);
        // Action 1 sends both loginServer and enterGameView, action 2 sends createRoleInfo, and
        // any other value is sent as postRoleLevel.
        int action = jhUserParam.getActionType();

        HashMap<String, String> infos = new HashMap<String, String>();
        // Cached here for later use by buy, besides being sent now.
        serverName = jhUserParam.getServerName();
        roleLevel = jhUserParam.getRoleLevel() + "";
        vipLevel = jhUserParam.getVipLevel() + "";
        infos.put("serverId", jhUserParam.getServerId());
        infos.put("serverName", serverName);
        infos.put("roleid", jhUserParam.getRoleId());
        infos.put("rolename", jhUserParam.getRoleName());
        infos.put("roleLevel", roleLevel);
        infos.put("roleCTime", jhUserParam.getRoleCreateTime() + "");
        infos.put("roleLevelMTime",jhUserParam.getRoleUpdateTime() + "");
        infos.put("vip", vipLevel);
        Log.d("soldano upload user data: " + infos);
        if (action == 1) {
            ZSwanCore.getInstance().sendInfoAboutGame("loginServer",infos);
            ZSwanCore.getInstance().sendInfoAboutGame("enterGameView",infos);
        } else if(action == 2){
            ZSwanCore.getInstance().sendInfoAboutGame("createRoleInfo",infos);
        } else {
            ZSwanCore.getInstance().sendInfoAboutGame("postRoleLevel",infos);

        }
    }

    /**
     * This and the following lifecycle overrides call the superclass first, then pass the same
     * event to the SDK.
     */
    @Override
    public void onStart(Activity activity) {
        super.onStart(activity);
        Log.d("soldano onStart");
        ZSwanCore.getInstance().onStart();
    }

    @Override
    public void onRestart(Activity activity) {
        super.onRestart(activity);
        Log.d("soldano onRestart");
        ZSwanCore.getInstance().onRestart();
    }

    @Override
    public void onResume(Activity activity) {
        super.onResume(activity);
        Log.d("soldano onResume");
        ZSwanCore.getInstance().onResume();
    }

    @Override
    public void onPause(Activity activity) {
        super.onPause(activity);
        Log.d("soldano onPause");
        ZSwanCore.getInstance().onPause();
    }

    @Override
    public void onStop(Activity activity) {
        super.onStop(activity);
        Log.d("soldano onStop");
        ZSwanCore.getInstance().onStop();
    }

    @Override
    public void onDestroy(Activity activity) {
        super.onDestroy(activity);
        Log.d("soldano onDestroy");
        ZSwanCore.getInstance().onDestroy();
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        super.onActivityResult(activity, requestCode, resultCode, data);
        Log.d("soldano onActivityResult");
        ZSwanCore.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        super.onNewIntent(activity, intent);
        Log.d("soldano onNewIntent");
        ZSwanCore.getInstance().onNewIntent(intent);
    }

    @Override
    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        super.onConfigurationChanged(activity, newConfig);
        Log.d("soldano onConfigurationChanged");
        ZSwanCore.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        Log.d("soldano onRequestPermissionsResult");
        ZSwanCore.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        super.onWindowFocusChanged(activity, hasFocus);
        Log.d("soldano onWindowFocusChanged");
        ZSwanCore.getInstance().onWindowFocusChanged(hasFocus);
    }

    /**
     * 获取未成年人信息
     */
    @Override
    public void getPlayerInfo(Activity activity, IDispatcherCb dispatcherCb) {
        // An age of -1 is replaced with 18, so is_adult comes out true; for example, an age of 16
        // gives is_adult false. The result is returned with code 41, and real-name status is
        // always reported as true.
        int age = ZSwanCore.getInstance().getUserAge();
        Log.d("ZSwanCore.getInstance().getUserAge is " + age);
        if (age == -1) {
            age = 18;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("age", age);
            jsonObject.put("is_adult", age >= 18);
            jsonObject.put("real_name_authentication", "true");
            jsonObject.put("mobile", "");
            jsonObject.put("real_name", "");
            jsonObject.put("id_card", "");
            dispatcherCb.onFinished(41, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
