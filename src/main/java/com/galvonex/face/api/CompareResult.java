/*
 * Result of a face comparison: status holds 100 on success or the caller's error type otherwise.
 */
package com.galvonex.face.api;

/**
 * 人脸对比结果<br/>
 * 通过{@link #create(int, int, String)}或{@link #createSuccess()}创建，
 * 若对比成功，则不会有相关错误信息
 */
public class CompareResult {
    public int errCode;
    public String errorMsg;
    public int status;

    /**
     * errCode stays 0 and errorMsg null, because only create fills them.
     */
    public static CompareResult createSuccess() {
        CompareResult result = new CompareResult();
        result.status = 100;
        return result;
    }

    public static CompareResult create(int errType, int errCode, String errMsg) {
        CompareResult result = new CompareResult();
        result.errorMsg = errMsg;
        result.errCode = errCode;
        result.status = errType;
        return result;
    }

}
