/*
 * Creates the SQLite file that holds one table of pay records, one row per order with goods, pay
 * type, money and creation time.
 */
package com.lanvadex.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Database of the saved pay reports (JrttPayDao). The column order is the one JrttPayDao reads.
 */
public class DBHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "zs_report.db";
    private static final int VERSION = 1;

    public DBHelper(Context context) {
        super(context, DB_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The column order is the one JrttPayDao reads. _id counts up by itself; goodNum, money
        // and createTime are integers, and the rest are text.
        db.execSQL("create table tb_jrtt_pay (_id integer primary key autoincrement, orderId text, goodDes text, "
                + "goodName text, goodId text, goodNum integer, payType text, money integer, createTime integer)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
