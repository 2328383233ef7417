/*
 * Builds a WeChat mini-program launch request from a Bundle and sends it with the context stored
 * by init. The handler maps the reply's extMsg to RyMerchantRouteManager's success, cancel, fail
 * or unknown call. init and setCallResultReceiver return this, so
 * getInstance().init(...).setCallResultReceiver(...).pay(...) chains; init must come before pay.
 */
package com.soldano.wxminpay;

import android.content.Context;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;

/**
 * Opens the payment mini program in WeChat; the answer it returns with is passed on through
 * RyMerchantRouteManager to the receiver set here.
 */
public class RyPayMinProgramPlugin {
    private static RyPayMinProgramPlugin instance;
    private Context mContext;

    public static synchronized RyPayMinProgramPlugin getInstance() {
        if (instance == null) {
            instance = new RyPayMinProgramPlugin();
        }
        return instance;
    }

    public RyPayMinProgramPlugin init(Context context) {
        mContext = context;
        return this;
    }

    public RyPayMinProgramPlugin setCallResultReceiver(RyReceivePayResult receiver) {
        // The receiver is kept in RyMerchantRouteManager, so it stays set across later calls to
        // pay.
        RyMerchantRouteManager.getInstance().setMerchantCallResultReceive(receiver);
        return this;
    }

    /** Bundle keys: appId, userName (the mini program), path, miniProgramType, gameOrder. */
    public void pay(Bundle bundle) {
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = bundle.getString("userName");
        req.path = bundle.getString("path");
        // getInt gives 0 when the key is missing, and getString gives null.
        req.miniprogramType = bundle.getInt("miniProgramType");
        boolean sent = WXLaunchMiniProgram.sendReq(mContext, bundle.getString("appId"), req,
                new WXLaunchMiniProgram.Handler() {
                    @Override
                    public void onResp(WXLaunchMiniProgram.Resp resp) {
                        RyMerchantRouteManager manager = RyMerchantRouteManager.getInstance();
                        // Only the exact words success, cancel and fail are recognized. Any other
                        // extMsg, null included, goes to callMerchantUnknown.
                        if ("success".equals(resp.extMsg)) {
                            manager.callMerchantSuccess();
                        } else if ("cancel".equals(resp.extMsg)) {
                            manager.callMerchantCancel();
                        } else if ("fail".equals(resp.extMsg)) {
                            manager.callMerchantFail(String.valueOf(resp.errCode), resp.errStr);
                        } else {
                            manager.callMerchantUnknown(resp.extMsg);
                        }
                    }
                });
        // A request that could not be sent fails at once with code -1 and a hint that WeChat is
        // needed.
        if (!sent) {
            RyMerchantRouteManager.getInstance().callMerchantFail("-1", "需要安装微信");
        }
    }
}
