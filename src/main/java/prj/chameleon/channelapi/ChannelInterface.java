/*
 * Static facade that the game calls. onCreate or init builds a SoldanoChannelAPI for the current
 * host activity through channel, and every later call forwards to the stored mChannel. A
 * successful login records the user, starts game-time counting and schedules the login event; a
 * channel logout stops the counting; buy passes the pay-limit certification check first. Only
 * onCreate and init create the channel, so one of them must run before any other method.
 */
package prj.chameleon.channelapi;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.ijunhai.sdk.common.util.Log;
import com.ijunhai.sdk.common.util.SdkInfo;
import com.ijunhai.sdk.common.util.UrlInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import prj.chameleon.certification.CertificationAction;
import prj.chameleon.certification.CertificationListener;
import prj.chameleon.entity.PayParam;
import prj.chameleon.heartbeat.GameTimeHeartbeatTask;
import prj.chameleon.entity.UserInfo;
import prj.chameleon.entity.UserUploadParam;
import prj.chameleon.permission.api.Action;
import prj.chameleon.permission.entity.PermissionParam;
import prj.chameleon.soldano.SoldanoChannelAPI;
import prj.chameleon.util.MetaDataUtil;

/**
 * What the game calls. Forwards every call to the channel and adds the aggregator's part: the
 * logged-in user, real-name certification (game time, pay limit, login/logout events) and
 * permission requests.
 */
public class ChannelInterface {
    /**
     * The permission results for this code answer the pending action.
     */
    private static final int REQUEST_PERMISSIONS = 0x6a68;
    /** The login event carries the pi of the certification answer that startToCalculateGameTime asks for, so it waits for it. */
    private static final long LOGIN_REPORT_DELAY_MS = 3000;
    /**
     * Set only inside channel; the lifecycle methods below use it without a null check.
     */
    private static SingleSDK mChannel;
    private static Activity mHost;
    /**
     * Only one permission request can wait at a time. A second call before the answer overwrites
     * these fields, and the first action is never called.
     */
    private static List<PermissionParam> mPermissionParams;
    private static Action mPermissionAction;

    /** The channel of this host activity: a new one, with the aggregator's settings, for a new host. */
    private static SingleSDK channel(final Activity activity) {
        // The host is compared by reference, so a recreated instance of the same screen counts as
        // a new host.
        if (mChannel == null || mHost != activity) {
            mHost = activity;
            MetaDataUtil.getInstance().init(activity);
            SdkInfo.getInstance().init(activity);
            CertificationAction certificationAction = CertificationAction.getInstance();
            // A new host ends any counting and heartbeat left from the previous channel before the
            // settings are loaded again.
            certificationAction.stopToCalculateGameTime();
            GameTimeHeartbeatTask.getInstance().stopGameTimeHeartBeat();
            // These values come from SdkInfo, so its init on the line above must come first.
            certificationAction.setForceCertificationStatus(SdkInfo.getInstance().getForceCertification());
            certificationAction.setCustomerUrl(UrlInfo.getCustomerUrl());
            // A listener is added for every new host. Its onLogout logs out through whichever
            // mHost is current when it fires.
            certificationAction.addCertificationListener(new CertificationListener() {
                @Override
                public void onCertified() {
                    // only the pay check answers this, through its own listener
                }

                @Override
                public void onLogout() {
                    logout(mHost, null);
                }
            });
            mChannel = new SoldanoChannelAPI();
        }
        return mChannel;
    }

    public static void onCreate(Activity activity) {
        Log.d("ChannelInterface onCreate");
        channel(activity).onCreate(activity);
    }

    public static void init(Activity activity, boolean isDebug, IDispatcherCb cb) {
        Log.d("ChannelInterface init");
        channel(activity).init(activity, isDebug, cb);
    }

    public static void login(final Activity activity, final IDispatcherCb cb, final IAccountActionListener accountActionListener) {
        // The game's cb is wrapped so the bookkeeping below runs before the game sees the result.
        mChannel.login(activity, new IDispatcherCb() {
            @Override
            public void onFinished(int retCode, JSONObject data) {
                // Only a zero code with data counts as success. Any other result skips the
                // bookkeeping but still reaches cb.
                if (retCode == 0 && data != null) {
                    UserInfo userInfo = new UserInfo();
                    userInfo.uid = data.optString("uid");
                    userInfo.name = data.optString("user_name");
                    userInfo.sessionID = data.optString("session_id");
                    // The user is stored on the channel object, so a channel built for a new host
                    // has no user until the next login.
                    mChannel.userInfo = userInfo;
                    final CertificationAction certificationAction = CertificationAction.getInstance();
                    certificationAction.startToCalculateGameTime(activity, userInfo.uid, SdkInfo.getInstance().getHeartBeatSpan());
                    // Posted to the main looper, so it runs on the UI thread. For example, a login
                    // answered at t=0 reports at t=3 s, after cb has returned.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            certificationAction.reportLoginEvent(activity);
                        }
                    }, LOGIN_REPORT_DELAY_MS);
                }
                // cb runs for every result, and before the delayed login report.
                cb.onFinished(retCode, data);
            }
        }, new IAccountActionListener() {
            @Override
            public void onAccountLogout() {
                // The logout event is reported and counting stops before the game's listener hears
                // of the logout.
                CertificationAction.getInstance().reportLogoutEvent(activity);
                CertificationAction.getInstance().stopToCalculateGameTime();
                accountActionListener.onAccountLogout();
            }
        });
    }

    /** The result reaches the account listener given to login. */
    public static void logout(Activity activity, IDispatcherCb cb) {
        // cb is passed straight to the channel; the certification listeners call this with a null
        // cb.
        mChannel.logout(activity, cb);
    }

    /** Pays once the certification rules allow it; otherwise they show their tip screen. */
    public static void buy(final Activity activity, final PayParam payParam, final IDispatcherCb cb) {
        // cb reaches the channel only through onCertified. If the check ends in onLogout, the
        // purchase is dropped and the user is logged out.
        CertificationAction.getInstance().getPayLimitingCertificationInfo(activity, new CertificationListener() {
            @Override
            public void onCertified() {
                mChannel.buy(activity, payParam, cb);
            }

            @Override
            public void onLogout() {
                logout(activity, null);
            }
        });
    }

    public static void exit(Activity activity, IDispatcherCb cb) {
        mChannel.exit(activity, cb);
    }

    public static void uploadUserData(Activity activity, UserUploadParam userUploadParam) {
        mChannel.uploadUserData(activity, userUploadParam);
    }

    public static void getPlayerInfo(Activity activity, IDispatcherCb cb) {
        mChannel.getPlayerInfo(activity, cb);
    }

    /** Asks for the permissions not yet granted; action gets 0 when all are granted, 1 when any is denied. */
    public static void requestPermissions(Activity activity, List<PermissionParam> permissions, Action action) {
        // Only permissions not yet granted are requested. For example, with A granted and B not,
        // only B is requested.
        List<String> missing = new ArrayList<String>();
        for (PermissionParam param : permissions) {
            if (ContextCompat.checkSelfPermission(activity, param.getPermission()) != PackageManager.PERMISSION_GRANTED) {
                missing.add(param.getPermission());
            }
        }
        // When nothing is missing, action runs at once with code 0, every param as granted and an
        // empty denied list.
        if (missing.isEmpty()) {
            action.onAction(0, permissions, new ArrayList<PermissionParam>());
            return;
        }
        // The full param list is kept, not only the missing ones, so the answer covers all of
        // them.
        mPermissionParams = permissions;
        mPermissionAction = action;
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_PERMISSIONS);
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_PERMISSIONS && mPermissionAction != null) {
            List<PermissionParam> granted = new ArrayList<PermissionParam>();
            List<PermissionParam> denied = new ArrayList<PermissionParam>();
            // Each state is read again instead of using grantResults, so params granted earlier
            // land in granted. If B is then denied, the result is granted [A], denied [B] and code
            // 1.
            for (PermissionParam param : mPermissionParams) {
                boolean isGranted = ContextCompat.checkSelfPermission(activity, param.getPermission()) == PackageManager.PERMISSION_GRANTED;
                (isGranted ? granted : denied).add(param);
            }
            // The field is cleared before the call, so an action that starts a new request from
            // inside onAction keeps its new action.
            Action action = mPermissionAction;
            mPermissionAction = null;
            action.onAction(denied.isEmpty() ? 0 : 1, granted, denied);
        }
        // Every result, whatever its code, is passed on to the channel when one exists.
        if (mChannel != null) {
            mChannel.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        }
    }

    public static void onStart(Activity activity) {
        mChannel.onStart(activity);
    }

    public static void onRestart(Activity activity) {
        mChannel.onRestart(activity);
    }

    public static void onResume(Activity activity) {
        mChannel.onResume(activity);
    }

    public static void onPause(Activity activity) {
        mChannel.onPause(activity);
    }

    public static void onStop(Activity activity) {
        mChannel.onStop(activity);
    }

    public static void onDestroy(Activity activity) {
        mChannel.onDestroy(activity);
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        mChannel.onActivityResult(activity, requestCode, resultCode, data);
    }

    public static void onNewIntent(Activity activity, Intent intent) {
        mChannel.onNewIntent(activity, intent);
    }

    public static void onConfigurationChanged(Activity activity, Configuration newConfig) {
        mChannel.onConfigurationChanged(activity, newConfig);
    }

    public static void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        mChannel.onWindowFocusChanged(activity, hasFocus);
    }
}
