/*
 * Tracks play time for a user who is not yet certified, and gates play and payment on a
 * certification status fetched from the server. One shared instance holds the uid, the last
 * fetched CertificationInfo and the timer state. startToCalculateGameTime fetches the status and
 * reads the stored cycle time from CycleGameTimeDao. It then opens a tip or result screen, or
 * starts a 30-second timer that writes used seconds back to the DAO. When the allowance is spent,
 * the timer stops and refetches the status to pick a screen. Login and logout reports rely on info
 * stored by an earlier fetch and start or stop the heartbeat.
 */
package prj.chameleon.certification;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import com.ijunhai.sdk.common.util.AndroidOSInfo;
import com.ijunhai.sdk.common.util.ApkInfo;
import com.ijunhai.sdk.common.util.DeviceInfo;
import com.ijunhai.sdk.common.util.Log;
import com.ijunhai.sdk.common.util.SdkInfo;
import com.ijunhai.sdk.common.util.Security;
import com.ijunhai.sdk.common.util.TimeUtil;
import com.ijunhai.sdk.common.util.UrlInfo;

import cz.msebera.android.httpclient.Header;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import prj.chameleon.db.CycleGameTimeDao;
import prj.chameleon.heartbeat.GameTimeHeartbeatTask;
import prj.chameleon.util.AsyncHttpClientInstance;
import prj.chameleon.util.MetaDataUtil;
import prj.chameleon.util.NetworkUtil;

/**
 * Lazily created singleton reached through getInstance, so the activities in this package read the
 * same uid, status and force setting.
 */
public class CertificationAction {
	// 累计时长
	public static final int CYCLE_GAME_TIME = 1296000;
	//限制时长
	public static final int LIMIT_GAME_TIME = 3600;
	/**
	 * Timer period in seconds; each tick subtracts it from the remaining allowance, so with
	 * LIMIT_GAME_TIME 3600 a fresh user runs out after 120 ticks.
	 */
	public static final int SCHEDULE_TIME = 30;

	private static CertificationAction mInstance;
	private Timer mTimer;
	private String mUid;
	/**
	 * Set true when the allowance is found spent, either at start or by the timer; reset only in
	 * startToCalculateGameTime.
	 */
	private boolean isFullTime;
	/**
	 * Unix time of the latest login report; it goes into si for both login and logout reports, so
	 * a logout carries the login time it pairs with.
	 */
	private long lastLoginTime;
	private String mCustomerUrl;
	/**
	 * 0 turns every check off: tracking returns early, payment goes straight to onCertified and
	 * events are not reported. 1 and 2 differ only in how certification status 1 is treated.
	 */
	private int mForceCertificationStatus;
	private CertificationInfo mCertificationInfo;
	private GameTimeHeartbeatTask mGameTimeHeartbeatTask;
	private int mHeartBeatSpan;
	private CertificationListener mCertificationListener;
	/**
	 * Seconds used in the current cycle, shared between the start path and the timer task, which
	 * recomputes and stores it each tick.
	 */
	private int usedGameTime;
	/**
	 * Guards schedule so that at most one timer runs; stopToCalculateGameTime clears it so a
	 * restart can schedule again.
	 */
	private boolean isPollingStarted;

	public CertificationAction() {
		isFullTime = false;
		isPollingStarted = false;
		mForceCertificationStatus = 0;
	}

	public void setForceCertificationStatus(int forceCertificationStatus) {
		mForceCertificationStatus = forceCertificationStatus;
	}

	public void setCustomerUrl(String customerUrl) {
		mCustomerUrl = customerUrl;
	}

	public static CertificationAction getInstance() {
		if (mInstance == null) {
			mInstance = new CertificationAction();
		}
		return mInstance;
	}

	public void addCertificationListener(CertificationListener certificationListener) {
		mCertificationListener = certificationListener;
	}

	public void startToCalculateGameTime(final Context context, String uid, int heartBeatSpan) {
		if (mForceCertificationStatus == 0) {
			return;
		}
		mUid = uid;
		isFullTime = false;
		mHeartBeatSpan = heartBeatSpan;
		mGameTimeHeartbeatTask = GameTimeHeartbeatTask.getInstance();
		// The decision is made asynchronously in this callback; a failed fetch does nothing, so no
		// timer is started.
		getCertificationInfo(new GetCertificationListener() {
			@Override
			public void onSuccess(CertificationInfo certificationInfo) {
				mCertificationInfo = certificationInfo;
				mCertificationInfo.setSceneType(1);
				// 已实名认证，不计算游戏时长
				if (mCertificationInfo.getCertificationStatus() == 0) {
					return;
				}

				// -1 from the DAO means no row exists for this uid yet; a row is inserted, and if
				// the insert also returns -1 tracking is abandoned.
				int gameTime = CycleGameTimeDao.getInstance(context).queryCycleGameTime(mUid);
				Log.d("queryUserGameTime, gameTime is " + gameTime);
				//计算游戏时长
				if (gameTime == -1) {
					//第一次登录，累计标识位保存到本地数据库
					long ret = CycleGameTimeDao.getInstance(context).addCycleGameTime(mUid);
					if (ret == -1) {
						return;
					}
				}
				// A missing row counts as zero seconds used.
				usedGameTime = gameTime == -1 ? 0 : gameTime;

				// Under force setting 1, status 1 is enough and no time is counted; under setting
				// 2, status 1 falls through to the checks below.
				if (mForceCertificationStatus == 1) {
					if (mCertificationInfo.getCertificationStatus() == 1) {
						return;
					}
				}

				// Compares the stored value; at 3600 or more the user is blocked at once: status
				// -1 gets the game-time tip, any other status the result screen.
				if (gameTime >= LIMIT_GAME_TIME) {
					//超过限制时长
					isFullTime = true;
					if (mCertificationInfo.getCertificationStatus() == -1) {
						//未提交
						showGameTimeLimitTip(context);
					} else {
						//已提交 查看防沉迷回复
						Intent intent = new Intent(context, CertificationResultActivity.class);
						context.startActivity(intent);
					}
					return;
				}

				//已提交 查看认证结果
				if (mCertificationInfo.getCertificationStatus() != -1) {
					Intent intent = new Intent(context, CertificationResultActivity.class);
					context.startActivity(intent);
				} else {
					//开始计时
					schedule(context);
				}
			}

			@Override
			public void onFailure() {

			}
		});
	}

	private void schedule(final Context context){
		if (isPollingStarted) {
			return;
		}
		isPollingStarted = true;

		// Daemon timer, so it does not keep the process alive; the first run is immediate (delay
		// 0), then one every SCHEDULE_TIME * 1000 ms.
		mTimer = new Timer(true);
		mTimer.schedule(new TimerTask() {
			// Taken once when the task is created; for example, 600 seconds used gives 3000
			// remaining, which reaches 0 after 100 ticks.
			private int remainingTime = LIMIT_GAME_TIME - usedGameTime;
			@Override
			public void run() {
				Log.d("remainingTime is " + remainingTime);
				Log.d("usedGameTime is " + usedGameTime);

				((Activity)context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// 剩余时长用完，停止计时并重新查询认证信息
						if (remainingTime <= 0) {
							// 已经没有剩余时长
							isFullTime = true;
							stopToCalculateGameTime();
							getGameTimeLimitingCertificationInfo(context);
							return;
						}

						// 如果进入新的周期，则重置剩余时长和累计时长
						if (CycleGameTimeDao.getInstance(context).isNextCycleGameTime(mUid)) {
							remainingTime = LIMIT_GAME_TIME;
							usedGameTime = 0;
						} else {
							remainingTime = remainingTime - SCHEDULE_TIME;
							// Used time is derived from what remains: 3000 remaining becomes 2970
							// after a tick, and 630 is stored as used.
							usedGameTime = LIMIT_GAME_TIME - remainingTime;
						}
						CycleGameTimeDao.getInstance(context).updateCycleGameTime(mUid, usedGameTime);
					}
				});
			}
		}, 0, SCHEDULE_TIME * 1000);
	}

	/**
	 * A cancelled Timer cannot be reused, which is why schedule always builds a new one;
	 * isPollingStarted is cleared only when a timer existed.
	 */
	public void stopToCalculateGameTime(){
		if(mTimer != null) {
			Log.d("CertificationAction stopToCalculateGameTime");
			mTimer.cancel();
			isPollingStarted = false;
		}
	}

	/**
	 * Starts a fresh timer from the current usedGameTime; it does nothing if a timer is already
	 * running.
	 */
	public void restartToCalculateGameTime(Context context) {
		Log.d("CertificationAction restartToCalculateGameTime");
		schedule(context);
	}

	/**
	 * Ends in one of three outcomes: onCertified, the pay-limit tip, or the result screen. A
	 * failed fetch lets the payment through.
	 */
	public void getPayLimitingCertificationInfo(final Context context, final CertificationListener certificationListener) {
		if (mForceCertificationStatus == 0) {
			certificationListener.onCertified();
			return;
		}

		getCertificationInfo(new GetCertificationListener() {
			@Override
			public void onSuccess(CertificationInfo certificationInfo) {
				mCertificationInfo = certificationInfo;
				mCertificationInfo.setSceneType(2);
				// 已实名认证
				if (mCertificationInfo.getCertificationStatus() == 0) {
					certificationListener.onCertified();
				} else {
					// Any status other than certified stops the play timer, even when the payment
					// is finally allowed.
					stopToCalculateGameTime();

					//未提交审核
					if (mCertificationInfo.getCertificationStatus() == -1) {
						showPayLimitTip(context);
					} else if (mCertificationInfo.getCertificationStatus() == 2) {
						Intent intent = new Intent(context, CertificationResultActivity.class);
						context.startActivity(intent);
					} else if (certificationInfo.getCertificationStatus() == 1 && mForceCertificationStatus == 2) {
						Intent intent = new Intent(context, CertificationResultActivity.class);
						context.startActivity(intent);
					} else {
						certificationListener.onCertified();
					}
				}
			}

			@Override
			public void onFailure() {
				certificationListener.onCertified();
			}
		});
	}

	/**
	 * Called by the timer once the allowance is spent. It picks the screen as the payment check
	 * does, but opens the game-time tip instead; status 0, or status 1 under setting 1, opens
	 * nothing.
	 */
	private void getGameTimeLimitingCertificationInfo(final Context context) {
		getCertificationInfo(new GetCertificationListener() {
			@Override
			public void onSuccess(CertificationInfo certificationInfo) {
				mCertificationInfo = certificationInfo;
				mCertificationInfo.setSceneType(1);
				//未提交审核
				if (mCertificationInfo.getCertificationStatus() == -1) {
					showGameTimeLimitTip(context);
				} else if (mCertificationInfo.getCertificationStatus() == 2) {
					Intent intent = new Intent(context, CertificationResultActivity.class);
					context.startActivity(intent);
				} else if (certificationInfo.getCertificationStatus() == 1 && mForceCertificationStatus == 2) {
					Intent intent = new Intent(context, CertificationResultActivity.class);
					context.startActivity(intent);
				}
			}

			@Override
			public void onFailure() {

			}
		});
	}

	private void showGameTimeLimitTip(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, NoCertificationLimitTipActivity.class);
		intent.putExtra(NoCertificationLimitTipActivity.LIMIT_TYPE, NoCertificationLimitTipActivity.GAME_TIME_LIMIT);
		context.startActivity(intent);
	}

	private void showPayLimitTip(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, NoCertificationLimitTipActivity.class);
		intent.putExtra(NoCertificationLimitTipActivity.LIMIT_TYPE, NoCertificationLimitTipActivity.PAY_LIMIT);
		context.startActivity(intent);
	}

	/**
	 * Posts the uid and channel ids to the user-detail URL. Only ret 1 with all four content
	 * fields parsed gives onSuccess; any other ret, a missing field or an HTTP failure gives
	 * onFailure.
	 */
	private void getCertificationInfo(final GetCertificationListener getCertificationListener) {
		String game_id = SdkInfo.getInstance().getGameId();
		String game_channel_id = MetaDataUtil.getInstance().getGameChannelId();
		String channel_id = MetaDataUtil.getInstance().getChannelId();
		RequestParams requestParams = new RequestParams();
		requestParams.put("game_id", SdkInfo.getInstance().getGameId());
		requestParams.put("game_channel_id", MetaDataUtil.getInstance().getGameChannelId());
		requestParams.put("channel_id", MetaDataUtil.getInstance().getChannelId());
		requestParams.put("user_id", mUid);
		// The sign is MD5 of channel_id, game_channel_id, game_id and mUid concatenated in that
		// order; it uses whatever mUid was last set by startToCalculateGameTime.
		requestParams.put("sign", Security.generateMD5String(channel_id + game_channel_id + game_id + mUid));
		AsyncHttpClientInstance.post(UrlInfo.getUserDetailUrl(), requestParams, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				Log.d("getCertificationInfo response is " + response);

				// A missing ret defaults to 0 and is treated as failure.
				int ret = response.optInt("ret", 0);
				if (ret == 1) { // 成功
					try {
						JSONObject contentJson = response.getJSONObject("content");
						CertificationInfo certificationInfo = new CertificationInfo();
						certificationInfo.setAge(contentJson.getInt("age"));
						certificationInfo.setCertificationStatus(contentJson.getInt("certification_status"));
						certificationInfo.setCertificationFailureTime(contentJson.getInt("certification_failure_time"));
						certificationInfo.setPi(contentJson.getString("pi"));

						getCertificationListener.onSuccess(certificationInfo);
					} catch (JSONException e) {
						e.printStackTrace();
						getCertificationListener.onFailure();
					}
				} else {
					getCertificationListener.onFailure();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
								  Throwable throwable, JSONObject errorResponse) {
				Log.d("getCertificationInfo onFailure, statusCode is " + statusCode
						+ ", msg is " + String.valueOf(errorResponse));
				getCertificationListener.onFailure();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
								  String responseString, Throwable throwable) {
				Log.d("getCertificationInfo onFailure, statusCode is " + statusCode
						+ ", msg is " + throwable.toString());
				getCertificationListener.onFailure();
			}
		});
	}

	/**
	 * Reduces the HTTP outcome to either parsed info or a bare failure for the three callers
	 * above.
	 */
	interface GetCertificationListener {
		void onSuccess(CertificationInfo certificationInfo);
		void onFailure();
	}

	/**
	 * Records the login time before reporting so si carries it.
	 */
	public void reportLoginEvent(Context context) {
		lastLoginTime = TimeUtil.unixTime();
		reportEvent(context, 1);
	}

	public void reportLogoutEvent(Context context) {
		reportEvent(context, 0);
	}

	/**
	 * status 1 is login and 0 is logout, sent as type. The report is skipped when tracking is off
	 * or no info has been fetched yet.
	 */
	private void reportEvent(Context context, int status) {
		if (mForceCertificationStatus == 0 || getCertificationInfo() == null) {
			return;
		}
		String game_id = SdkInfo.getInstance().getGameId();
		String game_channel_id = MetaDataUtil.getInstance().getGameChannelId();
		String channel_id = MetaDataUtil.getInstance().getChannelId();
		// For example, game 10, channel 20, game channel 30, uid u1 and login time 1000 give
		// 10|20|30|u1|1000.
		String si = String.format(Locale.getDefault(), "%s|%s|%s|%s|%d", game_id, channel_id, game_channel_id, mUid, lastLoginTime);
		// 2 when pi is empty and 0 otherwise; both this value and status are also part of the
		// signed text.
		int pi_status = getCertificationInfo().getPi().equals("") ? 2 : 0;
		String signTxt = channel_id + game_channel_id + game_id + getCertificationInfo().getPi() + si + pi_status + status + mUid;
		RequestParams requestParams = new RequestParams();
		requestParams.put("game_id", game_id);
		requestParams.put("game_channel_id", game_channel_id);
		requestParams.put("channel_id", channel_id);
		requestParams.put("user_id", mUid);
		requestParams.put("type", status);
		requestParams.put("si", si);
		requestParams.put("status", pi_status);
		requestParams.put("pi", getCertificationInfo().getPi());
		requestParams.put("sign", Security.generateMD5String(signTxt));
		// A JSON error drops only extra_data; the request is still sent without it.
		try {
			JSONObject extraDataJson = new JSONObject();
			extraDataJson.put("screen_size", DeviceInfo.getInstance(context).getScreenSize());
			extraDataJson.put("device_id", DeviceInfo.getInstance(context).getDeviceUUID());
			extraDataJson.put("device_name", DeviceInfo.getInstance(context).getDeviceName());
			extraDataJson.put("device_mac", DeviceInfo.getInstance(context).getMacAddress());
			extraDataJson.put("android_imsi", DeviceInfo.getInstance(context).getIMSI());
			extraDataJson.put("imei", DeviceInfo.getInstance(context).getIMEI());
			extraDataJson.put("system_version", AndroidOSInfo.getAndroidVersion());
			extraDataJson.put("sdk_version", "3.0");
			extraDataJson.put("package_name", ApkInfo.getApkPackageName(context));
			extraDataJson.put("application_name", ApkInfo.getApkName(context));
			extraDataJson.put("application_version", ApkInfo.getVersionName(context));
			extraDataJson.put("from", "android");
			extraDataJson.put("net_type", NetworkUtil.getCurrentNetworkType(context));
			extraDataJson.put("cpu_model", DeviceInfo.getInstance(context).getCpuModel());
			extraDataJson.put("cpu_amount", DeviceInfo.getInstance(context).getCpuAmount());
			extraDataJson.put("rom_size", DeviceInfo.getInstance(context).getRomSize());
			extraDataJson.put("ram_size", DeviceInfo.getInstance(context).getRamSize());
			requestParams.put("extra_data", extraDataJson);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Log.d("reportEvent requestParams is " + requestParams.toString());
		// The response is ignored; the heartbeat is started or stopped whatever the report's
		// outcome.
		AsyncHttpClientInstance.post(UrlInfo.getStreamUrl(), requestParams, new JsonHttpResponseHandler() {});

		if (status == 1) {
			mGameTimeHeartbeatTask.startGameTimeHeartBeat(context, mUid, mHeartBeatSpan, mCertificationInfo.getPi(), si);
		} else {
			mGameTimeHeartbeatTask.stopGameTimeHeartBeat();
		}
	}

	/**
	 * Package-private so CertificationActivity can overwrite status fields in this same shared
	 * object.
	 */
	CertificationInfo getCertificationInfo() {
		return mCertificationInfo;
	}

	public CertificationListener getCertificationListener() {
		return mCertificationListener;
	}

	public String getCustomerUrl() {
		return mCustomerUrl;
	}

	public int getForceCertificationStatus() {
		return mForceCertificationStatus;
	}

	public String getUid() {
		return mUid;
	}

	public boolean isFullTime() {
		return isFullTime;
	}
}
