/*
 * Sets the contract between the host Activity and one channel adapter. Activity lifecycle events
 * are forwarded to hooks, and SDK calls send their results back through IDispatcherCb. Optional
 * calls and hooks do nothing by default, while the rest must be implemented. onCreate reads the
 * channel id from MetaDataUtil, so MetaDataUtil.init must run before it.
 */
package prj.chameleon.channelapi;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import prj.chameleon.entity.PayParam;
import prj.chameleon.entity.UserInfo;
import prj.chameleon.entity.UserUploadParam;
import prj.chameleon.util.MetaDataUtil;

/**
 * Base of a channel. Keeps what every channel shares (channel id, logged-in user, account
 * listener); a channel overrides the calls it serves and calls super first.
 */
public abstract class SingleSDK {
    /**
     * Null until onCreate copies it from MetaDataUtil. If MetaDataUtil.init never ran, it is the
     * empty string.
     */
    protected String mChannelId;
    protected UserInfo userInfo;
    protected IAccountActionListener accountActionListener;

    public void onCreate(Activity activity) {
        mChannelId = MetaDataUtil.getInstance().getChannelId();
    }

    public abstract void init(Activity activity, boolean isDebug, IDispatcherCb cb);

    public void login(Activity activity, IDispatcherCb cb, IAccountActionListener accountActionListener) {
        // Kept so a later logout can be reported. An override of login that skips super leaves
        // this listener unset.
        this.accountActionListener = accountActionListener;
    }

    public abstract void logout(Activity activity, IDispatcherCb cb);

    public void buy(Activity activity, PayParam payParam, IDispatcherCb cb) {
    }

    public abstract void exit(Activity activity, IDispatcherCb cb);

    public void uploadUserData(Activity activity, UserUploadParam userUploadParam) {
    }

    public abstract void getPlayerInfo(Activity activity, IDispatcherCb cb);

    public void onStart(Activity activity) {
    }

    public void onRestart(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public void onNewIntent(Activity activity, Intent intent) {
    }

    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
    }
}
