/*
 * Plain public fields handed to RyReceivePayResult.onPayTransResult.
 */
package com.soldano.wxminpay;

/**
 * Outcome of a mini-program payment: respCode 00 success, 01 failure, 02 cancel, 03 unknown.
 */
public class ResponseParams {
    public String respCode;
    public String errorCode;
    public String respMsg;
}
