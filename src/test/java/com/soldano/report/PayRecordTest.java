/*
 * Saves 23 orders through ReportData.saveReportData and reads them back with JrttPayDao. It checks
 * that the list comes newest first with at most 20 rows, that an amount that isn't whole is not
 * stored, and that deleting one order id lets an older row back into the list.
 */
package com.soldano.report;

import android.content.Context;

import com.lanvadex.db.JrttPayBean;
import com.lanvadex.db.JrttPayDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** Saved pay records come back newest first, at most 20, and go by order id. */
@RunWith(RobolectricTestRunner.class)
public class PayRecordTest {

    @Test
    public void saveListNewestFirstAtMostTwentyAndDeleteByOrder() throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        for (int i = 0; i < 22; i++) {
            ReportData.saveReportData(context, order("6.00"), "alipay", "order" + i);
            // Two ms apart keeps each createTime distinct, so the newest-first order is well
            // defined.
            Thread.sleep(2); // createTime is the wall clock
        }
        // money that is not whole yuan is not stored
        ReportData.saveReportData(context, order("6.50"), "alipay", "odd");

        JrttPayDao dao = new JrttPayDao(context);
        List<JrttPayBean> list = dao.getJrttPayDatas();
        // 22 orders are stored, but only 20 come back: order21 down to order2, with order1 and
        // order0 left out.
        assertEquals(20, list.size());
        assertEquals("order21", list.get(0).getOrderId());
        assertEquals("order2", list.get(19).getOrderId());
        JrttPayBean newest = list.get(0);
        // "6.00" is stored as 6 and goodNum "2" as 2; goods, goodsName and payType map onto the
        // bean's fields.
        assertEquals(6, newest.getMomey());
        assertEquals(2, newest.getGoodNum());
        assertEquals("钻石", newest.getGoodName());
        assertEquals("alipay", newest.getPayType());

        // After order21 is deleted, order1 comes back into the list, so all rows were kept at save
        // time and the limit of 20 applies when reading.
        dao.deleteJrttPayData("order21");
        list = dao.getJrttPayDatas();
        assertEquals(20, list.size());
        assertEquals("order20", list.get(0).getOrderId());
        assertEquals("order1", list.get(19).getOrderId());
    }

    private static HashMap<String, String> order(String money) {
        HashMap<String, String> info = new HashMap<>();
        info.put("goods", "60钻石");
        info.put("goodsName", "钻石");
        info.put("goodsId", "g1");
        info.put("goodsNum", "2");
        info.put("money", money);
        return info;
    }
}
