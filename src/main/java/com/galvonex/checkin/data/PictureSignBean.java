/*
 * Serializable state for a picture clock-in: attachments, remark, in-company flag, managing
 * organizer id, attendance point details, time, token, type and record ids. Callers build it with
 * one of two constructors, fill the rest with setters, then pass it to convertToCheckInFinalData
 * to get a DASignFinalData. That conversion carries over the time, the remark or feature, the
 * record and removed-record ids, the point id and type, the photo ids, the token and the type.
 * Attachments, configId, inCompany, managerOId, the offline flag, point index and name, and the
 * start and end times stay only on this bean.
 */
package com.galvonex.checkin.data;

import android.text.TextUtils;

import com.melvenix.android.domain.StatusAttachment;
import com.melvenix.android.util.DateFormats;
import com.dornemex.eas.eclite.ui.utils.DateUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class PictureSignBean implements Serializable {
    /**
     * Fixed so that instances serialized earlier still deserialize after compatible field changes.
     * Changing it stops stored copies from being read back.
     */
    private static final long serialVersionUID = 624248898628709098L;
    private String endTime;
    private String pointId; //考勤地点id
    private int pointIndex;
    private String pointName;
    private String pointType;
    private String recordId; //考勤记录id
    private String startTime;
    private ArrayList<StatusAttachment> mAttachmentList;
    private String mConfigId;
    private String mFeature;
    private int mInCompany;
    private String mManagerOId; //管理组织者id
    private String mPhotoIds;
    private String mRemark;
    private String mRemoveRecordId; //被移除掉的记录id
    /**
     * The converter does not copy this flag, so callers must read isSignOffline themselves.
     */
    private boolean mSignOffline;
    private long mTime;
    private String mToken;
    private int mType; //签到类型

    /**
     * Sets only the attachments. Every other field keeps its default until a setter runs.
     */
    public PictureSignBean(ArrayList<StatusAttachment> attachmentList) {
        this.mAttachmentList = attachmentList;
    }

    /**
     * Remark, in-company flag and organizer id are set here. Time, token, type and point fields
     * still need their setters before conversion.
     */
    public PictureSignBean(ArrayList<StatusAttachment> attachmentList, String remark, int inCompany, String managerOId) {
        this.mAttachmentList = attachmentList;
        this.mRemark = remark;
        this.mInCompany = inCompany;
        this.mManagerOId = managerOId;
    }

    /**
     * A null signBean throws NullPointerException on the first getter. Values are copied field by
     * field into a new object, so later setter calls on the bean do not reach the result.
     */
    public static DASignFinalData convertToCheckInFinalData(PictureSignBean signBean) {
        DASignFinalData finalData = new DASignFinalData();
        // Time is treated as epoch milliseconds and stored twice: once as a time-only formatted
        // string and once as the raw long.
        finalData.setTime(DateUtil.formatDate(new Date(signBean.getTime()), DateFormats.TIME_ONLY_FORMAT));
        finalData.setlTime(signBean.getTime());
        // A non-empty remark wins over feature. Remark "late" with feature "on time" gives "late",
        // while a null or "" remark gives "on time".
        finalData.setFeature(!TextUtils.isEmpty(signBean.getRemark()) ? signBean.getRemark() : signBean.getFeature());
        // Reads the field directly, which is the same value getRecordId returns.
        finalData.setRecordId(signBean.recordId);
        finalData.setType(signBean.getType());
        finalData.setToken(signBean.getToken());
        finalData.setRemoveRecordId(signBean.getRemoveRecordId());
        finalData.setPointId(signBean.getPointId());
        // Null or empty photo ids are skipped, leaving DASignFinalData's own default in place.
        if (!TextUtils.isEmpty(signBean.getPhotoIds())) {
            finalData.setPhotoIds(signBean.getPhotoIds());
        }
        finalData.setPointType(signBean.getPointType());
        return finalData;
    }

    public ArrayList<StatusAttachment> getAttachmentList() {
        return this.mAttachmentList;
    }

    public String getConfigId() {
        return this.mConfigId;
    }

    public String getEndTime() {
        return this.endTime;
    }

    public String getFeature() {
        return this.mFeature;
    }

    public int getInCompany() {
        return this.mInCompany;
    }

    public String getManagerOId() {
        return this.mManagerOId;
    }

    public String getPhotoIds() {
        return mPhotoIds;
    }

    public String getPointId() {
        return this.pointId;
    }

    public int getPointIndex() {
        return this.pointIndex;
    }

    public String getPointName() {
        return this.pointName;
    }

    public String getPointType() {
        return this.pointType;
    }
    
    public String getRecordId() {
        return this.recordId;
    }

    public String getRemark() {
        return this.mRemark;
    }

    public String getRemoveRecordId() {
        return this.mRemoveRecordId;
    }

    public String getStartTime() {
        return this.startTime;
    }

    public long getTime() {
        return this.mTime;
    }

    public String getToken() {
        return this.mToken;
    }

    public int getType() {
        return this.mType;
    }

    public boolean isSignOffline() {
        return this.mSignOffline;
    }

    public void setAttachmentList(ArrayList<StatusAttachment> attachmentList) {
        this.mAttachmentList = attachmentList;
    }

    public void setConfigId(String configId) {
        this.mConfigId = configId;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setFeature(String feature) {
        this.mFeature = feature;
    }

    public void setInCompany(int inCompany) {
        this.mInCompany = inCompany;
    }

    public void setManagerOId(String managerOId) {
        this.mManagerOId = managerOId;
    }

    public void setPhotoIds(String mPhotoIds) {
        this.mPhotoIds = mPhotoIds;
    }

    public void setPointId(String pointId) {
        this.pointId = pointId;
    }

    public void setPointIndex(int pointIndex) {
        this.pointIndex = pointIndex;
    }

    public void setPointName(String pointName) {
        this.pointName = pointName;
    }

    public void setPointType(String pointType) {
        this.pointType = pointType;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public void setRemark(String remark) {
        this.mRemark = remark;
    }

    public void setRemoveRecordId(String removeRecordId) {
        this.mRemoveRecordId = removeRecordId;
    }

    public void setSignOffline(boolean signOffline) {
        this.mSignOffline = signOffline;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setTime(long time) {
        this.mTime = time;
    }

    public void setToken(String token) {
        this.mToken = token;
    }

    public void setType(int type) {
        this.mType = type;
    }
}
