/*
 * Stores payment records in the local SQLite table tb_jrtt_pay through a DBHelper built from the
 * given Context. saveJrttPayData inserts one row per bean. getJrttPayDatas returns the 20 newest
 * rows by createTime. deleteJrttPayData removes every row with a given orderId, so a saved record
 * stays in the table until its order id is deleted.
 */
package com.lanvadex.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanvadex.msdk.BaseZHwanCore;

import java.util.ArrayList;
import java.util.List;

/**
 * 上报支付DAO
 */

public class JrttPayDao {
    private DBHelper dbHelper = null;
    private String tableName = "tb_jrtt_pay";
    public JrttPayDao(Context context) {
        dbHelper = new DBHelper(context);
    }

    /**
     * 获取上报数据
     */
    public List<JrttPayBean> getJrttPayDatas() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Newest first: createTime holds save-time milliseconds, so at most the 20 most recently
        // saved rows come back and older ones stay in the table.
        String sql = "select * from "+tableName+" order by createTime desc limit 20";//最多返回20条数据
        Cursor cursor = db.rawQuery(sql, null);
        List<JrttPayBean> payBeans = new ArrayList<>();
        while(cursor.moveToNext()){
            JrttPayBean payBean = new JrttPayBean();
            // Columns are read by position, so the table's column order must be _id, orderId,
            // goodDes, goodName, goodId, goodNum, payType, money, createTime. openType is not
            // read.
            payBean.set_id(cursor.getInt(0));
            payBean.setOrderId(cursor.getString(1));
            payBean.setGoodDes(cursor.getString(2));
            payBean.setGoodName(cursor.getString(3));
            payBean.setGoodId(cursor.getString(4));
            payBean.setGoodNum(cursor.getInt(5));
            payBean.setPayType(cursor.getString(6));
            payBean.setMomey(cursor.getInt(7));
            payBean.setCreateTime(cursor.getLong(8));
            BaseZHwanCore.sendLog("------------------------>"+payBean.getCreateTime());

            payBeans.add(payBean);
        }
        BaseZHwanCore.sendLog(payBeans.toString());
        cursor.close();
        return payBeans;
    }
    /**
     * 保存数据
     */
    public void saveJrttPayData(JrttPayBean payBean){
        BaseZHwanCore.sendLog(payBean.toString());
        try{
            BaseZHwanCore.sendLog("保存上报数据开始...");
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("orderId",payBean.getOrderId());
            cv.put("goodDes",payBean.getGoodDes());
            cv.put("goodName",payBean.getGoodName());
            cv.put("goodId",payBean.getGoodId());
            cv.put("goodNum",payBean.getGoodNum());
            cv.put("payType",payBean.getPayType());
            cv.put("money",payBean.getMomey());
            // Always the save time, not payBean.getCreateTime().
            cv.put("createTime",System.currentTimeMillis());
            db.insert(tableName,null,cv);
            // Clearing and closing happen only when insert returns normally. Any exception goes to
            // the catch, which only logs, so the method returns normally either way.
            cv.clear();
            db.close();
            BaseZHwanCore.sendLog("保存上报数据完成");
        }catch (Exception e){
            BaseZHwanCore.sendLog("保存上报数据发生异常...");
        }
    }
    /**
     * 删除数据
     */
    public void deleteJrttPayData(String orderId){
        // Opened outside the try, so an error opening the database reaches the caller instead of
        // being printed.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            // orderId is passed as a bound argument, and every row with that id is removed. An id
            // with no match deletes nothing.
            db.execSQL("delete from "+ tableName +" where orderId = ?", new Object[]{orderId});
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
