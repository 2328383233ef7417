/*
 * Stores per-pack-type lifecycle flags in a local SQLite table, TEST_LOG, and turns them into HTTP
 * request parameters. The helper creates the table the first time the database is opened, and
 * every flag column defaults to 0. onUpgrade does nothing, so a schema change here is not applied
 * to a database that already exists. JrttReport writes the rows through its own helper instances.
 * queryTestLogParams reads the rows for one pack type back and combines them with device and app
 * identifiers into a RequestParams for upload.
 */
package com.soldano.report.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.Settings;
import android.util.Log;

import com.lanvadex.means.OutilTool;
import com.lanvadex.msdk.api.sdk.ZsPlatform;
import com.loopj.android.http.RequestParams;

public class TestLogDatabaseHelper extends SQLiteOpenHelper {
    /**
     * JrttReport compares ZsConfig.packType against PACK_TYPE_RELEASE to decide whether the stored
     * rows are deleted instead of uploaded.
     */
    public static int PACK_TYPE_RELEASE = -1;
    public static int PACK_TYPE_CP = 0;

    /**
     * These column names must match the keys that JrttReport inserts and updates and the
     * getColumnIndex lookups below. Because each flag defaults to 0, a column that was never
     * written reads as not triggered.
     */
    private static final String CREATE_TABLE =
            "CREATE TABLE TEST_LOG ("
                    + "PACK_TYPE INTEGER DEFAULT 0, "
                    + "ON_INIT INTEGER DEFAULT 0, "
                    + "ON_CREATE INTEGER DEFAULT 0, "
                    + "ON_START INTEGER DEFAULT 0, "
                    + "ON_RESUME INTEGER DEFAULT 0, "
                    + "ON_REGISTER INTEGER DEFAULT 0, "
                    + "ON_PAY INTERGER DEFAULT 0, "
                    + "ON_THIRD_LOGIN INTERGER DEFAULT 0)";


    public TestLogDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // SQLiteOpenHelper calls this only when the database file does not exist yet.
        sqLiteDatabase.execSQL(CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
    }

    public static RequestParams queryTestLogParams(Context context, int pack_type_id, String gid, String pkid) {
        // The name "TEST_LOG.db" and version 1 must match the helpers JrttReport creates, or the
        // read would open a different file.
        TestLogDatabaseHelper testLogDatabaseHelper = new TestLogDatabaseHelper(context, "TEST_LOG.db", null, 1);
        SQLiteDatabase sqLiteDatabase = testLogDatabaseHelper.getReadableDatabase();
        Cursor cursor = sqLiteDatabase.query("TEST_LOG", null, "PACK_TYPE = ?", new String[] {String.valueOf(pack_type_id)}, null, null, null);

        int onInit = 0;
        int onCreate = 0;
        int onStart = 0;
        int onResume = 0;
        int onRegister = 0;
        int onPay = 0;
        int onThirdLogin = 0;
        // Each row overwrites the locals, so when several rows match, the last row the cursor
        // yields wins. For example, rows with ON_PAY 0 and then 1 give onPay 1. When no row
        // matches, every flag stays 0.
        if (cursor.moveToFirst()) {
            do {
                onInit = cursor.getInt(cursor.getColumnIndex("ON_INIT"));
                onCreate = cursor.getInt(cursor.getColumnIndex("ON_CREATE"));
                onStart = cursor.getInt(cursor.getColumnIndex("ON_START"));
                onResume = cursor.getInt(cursor.getColumnIndex("ON_RESUME"));
                onRegister = cursor.getInt(cursor.getColumnIndex("ON_REGISTER"));
                onPay = cursor.getInt(cursor.getColumnIndex("ON_PAY"));
                onThirdLogin = cursor.getInt(cursor.getColumnIndex("ON_THIRD_LOGIN"));
            } while (cursor.moveToNext());
        }
        // The cursor and database are closed before the parameters are built, so the connection is
        // not held while identifiers are gathered.
        cursor.close();
        sqLiteDatabase.close();

        RequestParams param = new RequestParams();
        param.put("packType", pack_type_id);
        param.put("onInit", onInit);
        param.put("onCreate", onCreate);
        param.put("onStart", onStart);
        param.put("onResume", onResume);
        param.put("onThirdLogin", onThirdLogin);
        param.put("onRegister", onRegister);
        param.put("onPay", onPay);
        param.put("gid", gid);
        param.put("pkid", pkid);
        // did is the device's ANDROID_ID, read from secure settings.
        param.put("did", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        param.put("idfa", ZsPlatform.init.getImei());
        param.put("appName", OutilTool.getAppName(context));
        param.put("targetSdkVersion", context.getApplicationInfo().targetSdkVersion);
        // The full parameter set, including the identifiers, is written to the info log.
        Log.i("===zss===", param.toString());
        return param;
    }
}
