/*
 * Pairs an integer status with a list of ExtUserAcceptDetail records. The list is null until set,
 * and the status defaults to 0.
 */
package com.galvonex.domain;

import java.util.List;

public class ExtUserAcceptResult {
    private List<ExtUserAcceptDetail> extUserAcceptDetailInfoList;
    private int status;

    public List<ExtUserAcceptDetail> getExtUserAcceptDetailInfoList() {
        return this.extUserAcceptDetailInfoList;
    }

    public int getStatus() {
        return this.status;
    }

    public void setExtUserAcceptDetailInfoList(List<ExtUserAcceptDetail> extUserAcceptDetailInfoList) {
        this.extUserAcceptDetailInfoList = extUserAcceptDetailInfoList;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
