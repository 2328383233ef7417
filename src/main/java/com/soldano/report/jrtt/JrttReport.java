/*
 * Connects the AppLog analytics SDK to the host's lifecycle and event callbacks, and records which
 * callbacks have fired in the TEST_LOG table. In-memory flags change from 0 to 1 as onApplication,
 * onCreate (when channel data exists), onStart, onResume, a successful register and a pay arrive.
 * onResume inserts a snapshot row for the current ZsConfig.packType, while register and pay update
 * only their own column in the existing rows. On pay, the rows are either deleted for the release
 * pack type or read back through TestLogDatabaseHelper.queryTestLogParams and uploaded with
 * RequestManager. AppLog.init runs in onCreate, so onCreate is expected before onResume and
 * onPause.
 */
package com.soldano.report.jrtt;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.GameReportHelper;
import com.bytedance.applog.InitConfig;
import com.lanvadex.core.RequestManager;
import com.lanvadex.msdk.BaseZHwanCore;
import com.lanvadex.msdk.api.LoginInfomayi;
import com.lanvadex.msdk.api.ZsConfig;
import com.loopj.android.http.RequestParams;
import com.soldano.report.Report;
import com.soldano.report.ReportData;
import com.soldano.report.bean.ChannelBean;
import com.soldano.report.db.TestLogDatabaseHelper;

import java.util.HashMap;

public class JrttReport implements Report {

    private int PACK_TYPE_JRTT = 13;
    /**
     * Holds only the latest writable handle; each writing method reopens and closes it, so it is
     * not usable between calls.
     */
    private SQLiteDatabase db;                                           
    private ContentValues values = new ContentValues();              
    /**
     * 1 and 0 match the INTEGER DEFAULT 0 columns, so a value of 1 in the table means the callback
     * fired.
     */
    private int TRIGGERED = 1;   
    private int NOT_TRIGGERED = 0;  
    private int isOnInit = NOT_TRIGGERED;
    private int isOnCreate = NOT_TRIGGERED;
    private int isOnStart = NOT_TRIGGERED;
    private int isOnResume = NOT_TRIGGERED;                      
    private int isOnRegister = NOT_TRIGGERED;
    private int isOnPay = NOT_TRIGGERED;

    @Override
    public void onApplication(Context context) {
        isOnInit = TRIGGERED;
    }

    @Override
    public void onCreate(Activity activity) {
        // Without channel data, AppLog is never initialised and isOnCreate stays 0, but the
        // sendLog below still runs.
        ChannelBean data = ReportData.getChannelData(activity);
        if (null != data) {
            Log.v("zssdk_m", "RangersAppLog 初始化开始。。。。。。。");

            // The app id is passed through decryptAppId before it reaches InitConfig, and the
            // success log prints only the encrypted form.
            InitConfig initConfig = new InitConfig(decryptAppId(data.getAppId()), data.getChannel());
            initConfig.setUriConfig(0);
            initConfig.setEnablePlay(true);
            initConfig.setAutoStart(true);

            AppLog.init(activity, initConfig);

            Log.v("zssdk_m", "RangersAppLog 初始化成功！！！！！！！！     EncryptedAppID:" + data.getAppId() + "   Channel:" + data.getChannel());
            isOnCreate = TRIGGERED;
        }else {
            Log.v("zssdk_m", "RangersAppLog 初始化失败！！！！");
        }
        BaseZHwanCore.sendLog("今日头条 onCreate");
    }

    @Override
    public void onStart(Activity activity) {
        isOnStart = TRIGGERED;
        BaseZHwanCore.sendLog("今日头条 onStart");
    }

    @Override
    public void onResume(Activity activity) {
        AppLog.onResume(activity);
        isOnResume = TRIGGERED;
        BaseZHwanCore.sendLog("今日头条 onResume");

        // Each resume inserts another row for the current pack type, carrying every flag so far.
        TestLogDatabaseHelper testLogDatabaseHelper = new TestLogDatabaseHelper(activity, "TEST_LOG.db", null, 1);             

        db = testLogDatabaseHelper.getWritableDatabase();   
        // values is shared with the register and pay paths, which leave only one column in it, so
        // it must be cleared before a full row is built.
        values.clear();
        values.put("PACK_TYPE", ZsConfig.packType);         
        values.put("ON_INIT", isOnInit);                                   
        values.put("ON_CREATE", isOnCreate);                           
        values.put("ON_START", isOnStart);                                   
        values.put("ON_RESUME", isOnResume);
        values.put("ON_REGISTER", isOnRegister);
        values.put("ON_PAY", isOnPay);
        Log.v("===zss JRTT insert===", values.toString());
        db.insert("TEST_LOG", null, values);
        db.close();
    }

    @Override
    public void onPause(Activity activity) {
        AppLog.onPause(activity);
    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onDestroy(Activity activity) {

    }

    @Override
    public void onRestart(Activity activity) {

    }

    @Override
    public void onRegisterEvent(Context context, HashMap<String, String> record) {
        BaseZHwanCore.sendLog("今日头条----》注册上报");
        BaseZHwanCore.sendLog("IS_REGISTER_SUCCESS: " + record.get("isRegisterSuccess"));
        // The success flag is true only for the exact string "1". A missing key or any other value
        // reports failure.
        GameReportHelper.onEventRegister(record.get("registerType"), "1".equals(record.get("isRegisterSuccess")));
        BaseZHwanCore.sendLog("今日头条----》注册上报结束");

        if ("1".equals(record.get("isRegisterSuccess"))) {
            isOnRegister = TRIGGERED;

            TestLogDatabaseHelper testLogDatabaseHelper = new TestLogDatabaseHelper(context, "TEST_LOG.db", null, 1);
            db = testLogDatabaseHelper.getWritableDatabase();
            values.clear();
            values.put("ON_REGISTER", isOnRegister);
            // This touches only ON_REGISTER on rows already inserted by onResume. If no row exists
            // yet, nothing is stored now, but isOnRegister stays 1 and is written with the next
            // resume insert.
            db.update("TEST_LOG", values, "PACK_TYPE = ?", new String[] {String.valueOf(ZsConfig.packType)});
            db.close();
            BaseZHwanCore.sendLog("今日头条：注册成功，上报“注册成功”事件");

        }else {
            BaseZHwanCore.sendLog("今日头条：注册失败，上报“注册失败”事件");
        }

    }

    @Override
    public void onPayEvent(Context context, HashMap<String, String> record) {
        BaseZHwanCore.sendLog("今日头条----》支付上报" + record.toString());
        // Integer.parseInt throws if goodNum or goodPrice is missing or not numeric, for example
        // "6.00". That happens before isOnPay is set, so no pay flag is written. "600" gives 600.
        // The currency is fixed to "¥" and the success flag to true.
        GameReportHelper.onEventPurchase(record.get("goodDesc"), record.get("goodName"), record.get("goodID"), Integer.parseInt(record.get("goodNum")), record.get("peyType"), "¥", true, Integer.parseInt(record.get("goodPrice")));
        BaseZHwanCore.sendLog("今日头条----》支付上报结束");
        isOnPay = TRIGGERED;
        TestLogDatabaseHelper testLogDatabaseHelper = new TestLogDatabaseHelper(context, "TEST_LOG.db", null, 1);       
        db = testLogDatabaseHelper.getWritableDatabase();
        values.clear();
        values.put("ON_PAY", isOnPay);
        db.update("TEST_LOG", values, "PACK_TYPE = ?", new String[] {String.valueOf(ZsConfig.packType)});
        db.close();

        // This second connection serves the delete branch; the upload branch reads through the
        // separate readable connection that queryTestLogParams opens.
        db = testLogDatabaseHelper.getWritableDatabase();
        // With packType -1, the rows are deleted and nothing is uploaded. Otherwise the upload
        // includes the ON_PAY value just written.
        if (ZsConfig.packType == TestLogDatabaseHelper.PACK_TYPE_RELEASE) {
            db.delete("TEST_LOG", "PACK_TYPE = ?", new String[] {String.valueOf(ZsConfig.packType)}); 
            BaseZHwanCore.sendLog("无需上传，清空埋点数据");
        }else {
            RequestManager requestManager = new RequestManager(context);
            RequestParams param = TestLogDatabaseHelper.queryTestLogParams(context, ZsConfig.packType, LoginInfomayi.gameId, ZsConfig.pkid);
            requestManager.uploadTestLogDataTrack(param);
            BaseZHwanCore.sendLog("上传测试埋点……");

        }
        db.close();
    }

    @Override
    public void onCustomEvent(Context context, String eventName, HashMap<String, String> record) {

    }

    /**
     * Delegates to DecryptUtil; the result becomes the AppLog app id.
     */
    private String decryptAppId(String encryptedAppId){
        return DecryptUtil.decrypt(encryptedAppId);
    }

}
