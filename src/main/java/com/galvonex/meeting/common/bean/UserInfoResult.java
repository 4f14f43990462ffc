/*
 * Pairs a live id with a person's details. Equality and hash use only the live id, so two results
 * with the same id but different details count as one entry in sets and maps.
 */
package com.galvonex.meeting.common.bean;

import android.text.TextUtils;

import com.dornemex.eas.eclite.model.PersonDetail;

/**
 * 人员信息：liveId、person
 */
public class UserInfoResult {
    //liveId
    private String liveId;
    //人员详情
    private PersonDetail personDetail;
    private String extraValue;

    public UserInfoResult(String liveId, PersonDetail person) {
        this.liveId = liveId;
        this.personDetail = person;
    }

    public String getLiveId() {
        return liveId;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof UserInfoResult) ) {
            return false;
        }
        UserInfoResult result = (UserInfoResult) obj;
        // TextUtils.equals treats two null ids as equal, matching hashCode's 0 for a null id.
        return TextUtils.equals(result.getLiveId() , this.liveId);
    }

    public PersonDetail getPersonDetail() {
        return personDetail;
    }

    @Override
    public int hashCode() {
        return this.liveId == null ? 0 : this.liveId.hashCode();
    }

    @Override
    public String toString() {
        return "LivePerson{" +
                "liveId='" + liveId + '\'' +
                ", personDetail=" + personDetail +
                ", extraValue='" + extraValue + '\'' +
                '}';
    }
}
