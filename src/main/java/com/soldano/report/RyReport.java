/*
 * Records, as 0/1 flags, which lifecycle and event callbacks have fired, and keeps them in the
 * TEST_LOG table of TEST_LOG.db, keyed by ZsConfig.packType. Each onResume inserts a row holding
 * every flag's current value. Register and pay events only update the flag column on rows that
 * already exist for the pack type. After setting the pay flag, onPayEvent either deletes those
 * rows, for the release pack type, or uploads them. The flags live on the instance, so they
 * reflect only calls made on this object.
 */
package com.soldano.report;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lanvadex.core.RequestManager;
import com.lanvadex.msdk.BaseZHwanCore;
import com.lanvadex.msdk.api.LoginInfomayi;
import com.lanvadex.msdk.api.ZsConfig;
import com.soldano.report.db.TestLogDatabaseHelper;

import java.util.HashMap;

public class RyReport implements Report {
	/**
	 * Each writing method opens the database and closes it before returning. No connection is kept
	 * between calls.
	 */
	private SQLiteDatabase db;
	/**
	 * These values are shared and cleared before each use, so columns from an earlier insert never
	 * reach a later update.
	 */
	private ContentValues values = new ContentValues();
	private int TRIGGERED = 1, NOT_TRIGGERED = 0;
	private int isOnInit = NOT_TRIGGERED;
	private int isOnCreate = NOT_TRIGGERED;
	private int isOnStart = NOT_TRIGGERED;
	private int isOnResume = NOT_TRIGGERED;
	private int isOnRegister = NOT_TRIGGERED;
	private int isOnPay = NOT_TRIGGERED;

	@Override
	public void onApplication(Context context) {
		Log.v("zssdk_m", "RyReport application...");
		isOnInit = TRIGGERED;
	}

	@Override
	public void onCreate(Activity activity) {
		BaseZHwanCore.sendLog("RyReport onCreate...");
		isOnCreate = TRIGGERED;
	}

	@Override
	public void onStart(Activity activity) {
		BaseZHwanCore.sendLog("RyReport onStart...");
		isOnStart = TRIGGERED;
	}

	@Override
	public void onResume(Activity activity) {
		BaseZHwanCore.sendLog("RyReport onResume...");
		isOnResume = TRIGGERED;
		// Every resume adds a new row, so several resumes leave several rows for the same pack
		// type, each holding the flags as they stood at that moment.
		TestLogDatabaseHelper dbHelper = new TestLogDatabaseHelper(activity, "TEST_LOG.db", null, 1);
		db = dbHelper.getWritableDatabase();
		values.clear();
		values.put("PACK_TYPE", ZsConfig.packType);
		values.put("ON_INIT", isOnInit);
		values.put("ON_CREATE", isOnCreate);
		values.put("ON_START", isOnStart);
		values.put("ON_RESUME", isOnResume);
		values.put("ON_REGISTER", isOnRegister);
		values.put("ON_PAY", isOnPay);
		Log.v("===zss insert===", values.toString());
		db.insert("TEST_LOG", null, values);
		db.close();
	}

	@Override
	public void onPause(Activity activity) {
		BaseZHwanCore.sendLog("RyReport onPause...");
	}

	@Override
	public void onStop(Activity activity) {
		BaseZHwanCore.sendLog("RyReport onStop...");
	}

	@Override
	public void onDestroy(Activity activity) {
		BaseZHwanCore.sendLog("RyReport onDestroy...");
	}

	@Override
	public void onRestart(Activity activity) {
		BaseZHwanCore.sendLog("RyReport onRestart...");
	}

	@Override
	public void onRegisterEvent(Context context, HashMap<String, String> infoData) {
		// Only the exact string "1" counts as success. A missing key yields null and takes the
		// failure branch.
		if ("1".equals(infoData.get("isRegisterSuccess"))) {
			BaseZHwanCore.sendLog("RyReport onRegisterEvent...");
			isOnRegister = TRIGGERED;
			TestLogDatabaseHelper dbHelper = new TestLogDatabaseHelper(context, "TEST_LOG.db", null, 1);
			db = dbHelper.getWritableDatabase();
			values.clear();
			values.put("ON_REGISTER", isOnRegister);
			// This updates every row with the current pack type. If no onResume has inserted a row
			// yet, no row changes, but the flag is still set and appears in the next inserted row.
			db.update("TEST_LOG", values, "PACK_TYPE = ?", new String[]{String.valueOf(ZsConfig.packType)});
			db.close();
			BaseZHwanCore.sendLog("RyReport: 注册成功");
		} else {
			BaseZHwanCore.sendLog("RyReport: 注册失败");
		}
	}

	@Override
	public void onPayEvent(Context context, HashMap<String, String> paymode) {
		BaseZHwanCore.sendLog("RyReport onPayEvent..." + paymode.toString());
		isOnPay = TRIGGERED;
		TestLogDatabaseHelper dbHelper = new TestLogDatabaseHelper(context, "TEST_LOG.db", null, 1);
		db = dbHelper.getWritableDatabase();
		values.clear();
		values.put("ON_PAY", isOnPay);
		db.update("TEST_LOG", values, "PACK_TYPE = ?", new String[]{String.valueOf(ZsConfig.packType)});
		db.close();
		// The database is reopened because the update above closed it.
		db = dbHelper.getWritableDatabase();
		// For the release pack type the rows are deleted and nothing is uploaded. For any other
		// type, the helper's query by pack type, gameId and pkid is sent to the server.
		if (ZsConfig.packType == TestLogDatabaseHelper.PACK_TYPE_RELEASE) {
			db.delete("TEST_LOG", "PACK_TYPE = ?", new String[]{String.valueOf(ZsConfig.packType)});
			BaseZHwanCore.sendLog("无需上传，清空埋点数据");
		} else {
			RequestManager requestManager = new RequestManager(context);
			requestManager.uploadTestLogDataTrack(TestLogDatabaseHelper.queryTestLogParams(context, ZsConfig.packType, LoginInfomayi.gameId, ZsConfig.pkid));
			BaseZHwanCore.sendLog("上传测试埋点……");
		}
		db.close();
	}

	@Override
	public void onCustomEvent(Context context, String eventType, HashMap<String, String> eventData) {
		// Custom events are only logged and leave no flag or row behind.
		BaseZHwanCore.sendLog("RyReport onCustomEvent..." + eventData.toString());
	}

}
