/*
 * Keeps only the cause, so the code is -1 and the message generic.
 */
package com.galvonex.networksdk.exception;

/**
 * 解析服务端返回的数据失败.
 */
public class ParseException extends NetworkException {

    public ParseException(Throwable cause) {
        super(cause);
    }
}
