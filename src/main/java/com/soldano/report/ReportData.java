/*
 * Reports a completed payment, stores pay records, and reads channel settings from an app asset.
 * sendReportPay waits five seconds on its own thread, then asks the server for the game order's
 * pay status. It reports the goods to ZsReport only when the server says the order is paid. After
 * that it deletes the stored pay record for that order. saveReportData writes that record with
 * JrttPayDao, and getChannelData loads a ChannelBean from the properties asset "ZSmultil", setting
 * BaseZHwanCore.isReport as it goes.
 */
package com.soldano.report;

import android.content.Context;

import com.lanvadex.core.RequestCallBack;
import com.lanvadex.core.RequestManager;
import com.lanvadex.db.JrttPayBean;
import com.lanvadex.db.JrttPayDao;
import com.lanvadex.msdk.BaseZHwanCore;
import com.lanvadex.msdk.api.sdk.ZsPlatform;
import com.soldano.report.bean.ChannelBean;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Properties;

import org.json.JSONObject;

/**
 * 上报数据处理类
 */
public class ReportData {
    /**
     * 上报充值数据
     */
    public void sendReportPay(Context context, HashMap<String, String> info, String channelCode, String orderId) {
        // The check runs on a new thread, so the caller returns at once. An interrupted sleep only
        // prints its trace, and the status check still goes ahead.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(5 * 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                RequestManager requestManager = new RequestManager(context);
                // The status is looked up by info's "gameOrder" and the game id from
                // ZsPlatform.init. Every outcome arrives through one of the three callback methods
                // below.
                requestManager.checkPayStatus("", info.get("gameOrder"), ZsPlatform.init.getGameid(), new RequestCallBack() {
                    @Override
                    public void onRequestSuccess(String result) {
                        BaseZHwanCore.sendLog(info.get("gameOrder") + "支付状态" + "[Report]：" + result);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // Only a reply with status true and info exactly the string "1" counts
                            // as paid. Any other reply leaves the stored record in place.
                            // Malformed JSON throws, and the catch below only prints it.
                            if (jsonObject.optBoolean("status") && "1".equals(jsonObject.optString("info"))) {
                                //支付完成 1为成功
                                String money = info.get("money").replace(".00", "");
                                // The price becomes an integer after every ".00" is removed:
                                // "30.00" gives 30. "6.50" cannot be parsed, so the price stays 0
                                // and the report still goes out. A missing "money" entry throws
                                // before this point and ends the whole branch.
                                int RMBprice = 0;
                                try {
                                    RMBprice = Integer.parseInt(money);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // The keys are renamed for the report, for example "goods" becomes
                                // "goodDesc" and "goodsId" becomes "goodID". The price is the
                                // integer worked out above, not the raw money string.
                                HashMap<String, String> mPaymode = new HashMap<String, String>();
                                mPaymode.put("goodDesc", info.get("goods"));
                                mPaymode.put("goodName", info.get("goodsName"));
                                mPaymode.put("goodID", info.get("goodsId"));
                                mPaymode.put("goodNum", info.get("goodsNum"));
                                mPaymode.put("peyType", channelCode);
                                mPaymode.put("currency", "RMB");
                                mPaymode.put("goodPrice", String.valueOf(RMBprice));
                                mPaymode.put("gameOrder", info.get("gameOrder"));

                                // The report comes before the delete. If onPayEvent throws, the
                                // delete is skipped and the record stays in the database.
                                ZsReport.getInstance().onPayEvent(context, mPaymode);
                                JrttPayDao jrttPayDao = new JrttPayDao(context);
                                jrttPayDao.deleteJrttPayData(info.get("gameOrder"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onRequestError(String error) {
                        // Errors and timeouts are only logged. Nothing is retried, and the stored
                        // record is not touched.
                        BaseZHwanCore.sendLog("SendReportPay ERROR");
                    }

                    @Override
                    public void onRequestTimeout(String error) {
                        BaseZHwanCore.sendLog("SendReportPay Timeout");
                    }
                });
            }
        }).start();
    }
	
	/**
	 * 支付上报数据存入数据库
	 * @param channelCode 支付渠道(对应的 JrttPayBean类 的 payType 字段)
	 */
	public static void saveReportData(Context context, HashMap<String, String> info, String channelCode, String orderId) {

		JrttPayBean payBean = new JrttPayBean();

		// Any failure is logged and nothing is saved. This includes a missing or non-numeric
		// goodsNum, or money such as "6.50" that is still not an integer once ".00" is removed.
		try {
			payBean.setOrderId(orderId);
			payBean.setGoodDes(info.get("goods"));
			payBean.setGoodName(info.get("goodsName"));
			payBean.setGoodId(info.get("goodsId"));
			payBean.setGoodNum(Integer.parseInt(info.get("goodsNum")));
			payBean.setPayType(channelCode);

			// "6.00" becomes "6", which is stored as 6.
			String money = info.get("money").replace(".00", "");
			payBean.setMomey(Integer.parseInt(money));

			JrttPayDao jrttPayDao = new JrttPayDao(context);
			jrttPayDao.saveJrttPayData(payBean);
		} catch (Exception e) {
			BaseZHwanCore.sendLog("保存支付信息发生异常" + e.getLocalizedMessage());
		}
	}

	/**
	 * 获取渠道数据
	 */
	public static ChannelBean getChannelData(Context context) {
		// 读取渠道数据
		Properties props = new Properties();
		InputStream in;
		// Keys missing from the asset default to the empty string.
		try {
			in = context.getAssets().open("ZSmultil");
			props.load(in);
			in.close();
			String appName = props.getProperty("appName", "");
			String appId = props.getProperty("appId", "");
			String channel = props.getProperty("channel", "");

			// Properties.load reads bytes as ISO-8859-1. Turning those bytes back and decoding
			// them as UTF-8 recovers an app name that was written in UTF-8. Only appName is
			// re-decoded this way.
			appName = new String(appName.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
			// This is a side effect on shared static state: each call overwrites the global
			// isReport flag.
			BaseZHwanCore.isReport = props.getProperty("isReport", "");

			ChannelBean channelBean = new ChannelBean();
			channelBean.setAppId(appId);
			channelBean.setChannel(channel);
			channelBean.setAppName(appName);

			BaseZHwanCore.sendLog("渠道上报数据初始化-------------appName=" + appName + "appId=" + appId + "channel=" + channel);

			return channelBean;
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Returns null when the asset cannot be opened or read, so callers must check the result.
		return null;
	}
}
