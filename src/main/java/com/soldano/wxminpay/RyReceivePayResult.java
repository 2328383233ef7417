/*
 * One callback receiving the final ResponseParams of a payment.
 */
package com.soldano.wxminpay;

public interface RyReceivePayResult {
    void onPayTransResult(ResponseParams responseParams);
}
