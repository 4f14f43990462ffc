package com.sina.weibo.sdk.api.share;

/**
 * Stand-in for the Weibo SDK's share response: the result code and the transaction it answers.
 */
public class BaseResponse {
    public int errCode;
    public String errMsg;
    public String transaction;
}
