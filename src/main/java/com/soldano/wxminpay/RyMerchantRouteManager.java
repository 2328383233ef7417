/*
 * Relays the result of a mini-program payment to one registered listener as a ResponseParams
 * holding a response code, an error code and a message. A lazily created singleton keeps the
 * listener set through setMerchantCallResultReceive. Each callMerchant method logs, picks its
 * fixed respCode ("00" success, "01" fail, "02" cancel, "03" unknown) and forwards through
 * payCallBack. When no listener is registered, the result is dropped without notice.
 */
package com.soldano.wxminpay;

import com.lanvadex.msdk.BaseZHwanCore;

public class RyMerchantRouteManager {
    private static RyMerchantRouteManager instance;
    /**
     * Only one listener is kept; a later call to the setter replaces the earlier one.
     */
    private RyReceivePayResult receivePayResult;

    public static RyMerchantRouteManager getInstance() {
        // The outer check skips locking once the instance exists, and the inner check stops two
        // threads that both passed the outer check from creating two instances.
        if (instance == null) {
            synchronized (RyMerchantRouteManager.class) {
                if (instance == null) {
                    instance = new RyMerchantRouteManager();
                }
            }
        }
        return instance;
    }

    public void setMerchantCallResultReceive(RyReceivePayResult receivePayResult){
        this.receivePayResult = receivePayResult;
    }

    public void callMerchantSuccess(){
        BaseZHwanCore.sendLog("微信小程序支付-成功");
        String respCode = "00";         
        String errorCode = "0";
        String respMsg = "支付成功";
        payCallBack(respCode, errorCode, respMsg);
    }

    //失败
    public void callMerchantFail(String errorCode, String respMsg){
        BaseZHwanCore.sendLog("微信小程序支付-失败");
        // Unlike the other outcomes, failure forwards the caller's own errorCode and message
        // instead of "0" and fixed text.
        String respCode = "01";         

        payCallBack(respCode, errorCode, respMsg);
    }

    public void callMerchantCancel(){
        BaseZHwanCore.sendLog("微信小程序支付-取消");
        String respCode = "02"; 
        String errorCode = "0";
        String respMsg = "取消";
        payCallBack(respCode, errorCode, respMsg);
    }

    public void callMerchantUnknown(String unknowStr){
        BaseZHwanCore.sendLog("微信小程序支付-未知");
        String respCode = "03"; 
        String errorCode = "0";
        // The message passed to the listener is the caller's unknowStr, unchanged.
        payCallBack(respCode, errorCode, unknowStr);
    }

    private void payCallBack(String respCode, String errorCode, String payMsg){
        // Results that arrive before a listener is set are lost; they are not queued.
        if(receivePayResult == null) return;
        ResponseParams response = new ResponseParams();
        response.respCode = respCode;
        response.errorCode = errorCode;
        response.respMsg = payMsg;
        receivePayResult.onPayTransResult(response);
    }
}
