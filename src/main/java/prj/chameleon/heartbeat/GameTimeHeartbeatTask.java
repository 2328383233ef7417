/*
 * Reports online play time to the server at a fixed interval and ends the game when the server
 * says so. startGameTimeHeartBeat stores the user, interval and pi/si values on the singleton and
 * starts a daemon Timer. The Timer fires at once and then every span minutes. Each tick moves to
 * the activity's UI thread, builds a signed request with device details and posts it. If the reply
 * carries ret 1 and content status 0, an exit dialog appears 2.6 s later. The dialog stops the
 * heartbeat. isHeartbeatStarted blocks double starts and suppresses dialogs that arrive after a
 * stop.
 */
package prj.chameleon.heartbeat;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import com.ijunhai.sdk.common.util.AndroidOSInfo;
import com.ijunhai.sdk.common.util.ApkInfo;
import com.ijunhai.sdk.common.util.DeviceInfo;
import com.ijunhai.sdk.common.util.Log;
import com.ijunhai.sdk.common.util.SdkInfo;
import com.ijunhai.sdk.common.util.Security;
import com.ijunhai.sdk.common.util.UrlInfo;

import cz.msebera.android.httpclient.Header;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import prj.chameleon.base.CommonDialog;
import prj.chameleon.util.AsyncHttpClientInstance;
import prj.chameleon.util.MetaDataUtil;
import prj.chameleon.util.NetworkUtil;

public class GameTimeHeartbeatTask {
    private static GameTimeHeartbeatTask mGameTimeHeartbeatTask;

    private GameTimeHeartbeatTask() {
    }

    /**
     * Created lazily on the first call, then the same instance is returned for the life of the
     * process.
     */
    public static GameTimeHeartbeatTask getInstance() {
        if (mGameTimeHeartbeatTask == null) {
            mGameTimeHeartbeatTask = new GameTimeHeartbeatTask();
        }
        return mGameTimeHeartbeatTask;
    }

    private String mUserId;
    private int mSpan;
    private String mPi;
    private String mSi;

    private Timer mTimer;

    private Context mContext;
    /**
     * Set by startGameTimeHeartBeat and cleared only by stopGameTimeHeartBeat; showExitDialog also
     * checks it.
     */
    private boolean isHeartbeatStarted = false;

    /**
     * 启动定时器来执行定时任务，间隔为 mSpan 分钟
     */
    private void schedule(final Context context) {
        // A daemon Timer thread does not keep the process alive on its own.
        mTimer = new Timer(true);
        // The context must be an Activity, since each tick casts it to post work to that
        // activity's UI thread.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        RequestParams requestParams = new RequestParams();
                        String gameId = SdkInfo.getInstance().getGameId();
                        String channelId = MetaDataUtil.getInstance().getChannelId();
                        String gameChannelId = MetaDataUtil.getInstance().getGameChannelId();

                        // mPi must be non-null, because equals is called on it; an empty pi
                        // reports status 2, anything else reports 0.
                        int status = mPi.equals("") ? 2 : 0;
                        // The fields are joined in a fixed order with no separators, for example
                        // span 5 and status 0 put "5" and then "0" around pi and si. Changing the
                        // order or any value changes the MD5 sent as sign.
                        String sign = channelId + gameChannelId + gameId + mSpan + mPi + mSi + status + mUserId;

                        requestParams.put("game_id", gameId);
                        requestParams.put("channel_id", channelId);
                        requestParams.put("game_channel_id", gameChannelId);
                        requestParams.put("user_id", mUserId);
                        requestParams.put("interval", mSpan);
                        requestParams.put("si", mSi);
                        requestParams.put("status", status);
                        requestParams.put("pi", mPi);

                        // If any put throws, the catch skips adding extra_data, but the request is
                        // still signed and sent.
                        JSONObject extraData = new JSONObject();
                        try {
                            extraData.put("screen_size", DeviceInfo.getInstance(context).getScreenSize());
                            extraData.put("device_id", DeviceInfo.getInstance(context).getDeviceUUID());
                            extraData.put("device_name", DeviceInfo.getInstance(context).getDeviceName());
                            extraData.put("device_mac", DeviceInfo.getInstance(context).getMacAddress());
                            extraData.put("android_imsi", DeviceInfo.getInstance(context).getIMSI());
                            extraData.put("imei", DeviceInfo.getInstance(context).getIMEI());
                            extraData.put("system_version", AndroidOSInfo.getAndroidVersion());
                            extraData.put("sdk_version", "3.0");
                            extraData.put("package_name", ApkInfo.getApkPackageName(context));
                            extraData.put("application_name", ApkInfo.getApkName(context));
                            extraData.put("application_version", ApkInfo.getVersionName(context));
                            extraData.put("from", "android");
                            extraData.put("net_type", NetworkUtil.getCurrentNetworkType(context));
                            extraData.put("cpu_model", DeviceInfo.getInstance(context).getCpuModel());
                            extraData.put("cpu_amount", DeviceInfo.getInstance(context).getCpuAmount());
                            extraData.put("rom_size", DeviceInfo.getInstance(context).getRomSize());
                            extraData.put("ram_size", DeviceInfo.getInstance(context).getRamSize());
                            requestParams.put("extra_data", extraData);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // The digest covers only the fields in sign, not extra_data.
                        requestParams.put("sign", Security.generateMD5String(sign));
                        AsyncHttpClientInstance.post(UrlInfo.getOnlineUrl(),
                                requestParams, new JsonHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                Log.d("sendHeartBeatInfo success, response is " + response);
                                // Replies with any other ret value are logged and otherwise
                                // ignored.
                                if (response.optInt("ret") == 1) {
                                    JSONObject jsonObject = null;
                                    try {
                                        // getJSONObject throws when content is missing or not an
                                        // object; the catch then skips the exit check.
                                        jsonObject = response.getJSONObject("content");
                                        // optInt returns 0 when status is absent, so a content
                                        // object without status also triggers the exit dialog.
                                        final int status = jsonObject.optInt("status");
                                        final String content = jsonObject.optString("content");
                                        final String title = jsonObject.optString("title");
                                        if (status == 0) {
                                            Handler handler = new Handler();
                                            handler.postDelayed(new Runnable(){
                                                public void run() {
                                                    showExitDialog(title,content);
                                                }
                                            }, 2600);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
                    }
                });
            }
        }, 0, mSpan * 60 * 1000L);
    }

    private void showExitDialog(String title,String content) {
        // Returns when the heartbeat has been stopped, so a late or duplicate reply cannot show a
        // second dialog.
        if (!isHeartbeatStarted) {
            return;
        }
        // Uses the context stored by the last startGameTimeHeartBeat call, not the one captured by
        // the timer task.
        final CommonDialog dialog = CommonDialog.getInstance(mContext);
        dialog.setTitle(title).setMessage(content).
                setSingle(true).setPositive("退出游戏").
                setOnClickListener(new CommonDialog.OnClickListener() {
                    @Override
                    public void onPositiveClick() {
                        dialog.dismiss();
                        // The only button dismisses the dialog and then terminates the process.
                        System.exit(0);
                    }

                    @Override
                    public void onNegativeClick() {
                    }
                }).show();
        // Stopping here cancels later ticks and clears the flag, which blocks any pending delayed
        // dialog.
        stopGameTimeHeartBeat();
    }

    public void startGameTimeHeartBeat(Context context, String userId, int span, String pi, String si) {
        Log.d("GameTimeHeartbeatTask startGameTimeHeartBeat");
        // While running, further calls are ignored, and their new user, span, pi and si values are
        // not applied.
        if (isHeartbeatStarted) {
            return;
        }

        isHeartbeatStarted = true;
        mContext = context;
        mUserId = userId;
        mSpan = span;
        mPi = pi;
        mSi = si;

        // Timer.schedule throws IllegalArgumentException when the period is not positive, so span
        // must be at least 1; span 5 gives 300000 ms.
        schedule(context);
    }

    public void stopGameTimeHeartBeat() {
        // Calling stop before any start does nothing, including leaving the flag untouched.
        if (mTimer != null) {
            Log.d("GameTimeHeartbeatTask stopHeartBeat");
            mTimer.cancel();
            mTimer = null;
            isHeartbeatStarted = false;
        }
    }
}
