package com.galvonex.checkin.data;

import java.io.Serializable;

/**
 * Response envelope of a sign request: success flag, error code and message, and the record.
 */
public class DAttendNetWrapBean implements Serializable {
    private boolean success;
    private int errorCode;
    private String error;
    private DAttendNetBean data;

    /**
     * A failed reply for a request that never got an answer; the message says why.
     */
    public static DAttendNetWrapBean getNetworkErrorResp(String error) {
        DAttendNetWrapBean bean = new DAttendNetWrapBean();
        bean.success = false;
        bean.error = error;
        return bean;
    }

    public boolean isSuccess() {
        return success;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getError() {
        return error;
    }

    public DAttendNetBean getData() {
        return data;
    }

    public void setData(DAttendNetBean data) {
        this.data = data;
    }
}
