/*
 * Holds one sign-in record: the sign point it belongs to, the sign time both as text and as a
 * long, record and photo identifiers, photo URLs and flags such as isHighLight and isNoWork.
 * compareTo sorts records by point, then by time, then by type. copySignData moves a sign result
 * from one record into another and leaves the target's point fields as they are. Apart from those
 * two methods and the photo list, members only get and set fields.
 */
package com.galvonex.checkin.data;

import com.melvenix.android.util.DateFormatConstants;
import com.dornemex.eas.eclite.ui.utils.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

// 签到的数据

public class DASignFinalData implements Comparable<DASignFinalData> {
    //签到点id
    private String pointId;
    //换行文本 tips text
    private String tipsLine1 = "";
    private String pointDesc;
    private int pointIndex;
    private String pointType;
    private String name;
    private String token;
    /**
     * Third sort key in compareTo; defaults to 0.
     */
    private int type = 0;
    private String time;
    /**
     * Sign time in milliseconds, as passed to new Date in copySignData. It is the second sort key
     * in compareTo and defaults to 0.
     */
    private long lTime = 0;
    private String feature;
    private String featureDetail;
    private String remark;
    private int index;
    /**
     * Created here and never reassigned, so getPhotoAttachments never returns null. Callers
     * receive the live list, not a copy.
     */
    private List<PhotoAttachment> photoAttachments = new ArrayList<>();
    private String recordId;
    private String photoIds;
    private boolean isSignOffline;
    private boolean isYesterdaySign;
    private String startTime;
    private String endTime;
    private String middleTime;
    private boolean isComposite;
    // ruleDescription
    private String ruleDesc;
    private String faceRecognition;

    private boolean canExpand;
    private String removeRecordId;

    private boolean supportUpdate;//记录是否支持修改签到状态

    private boolean isHighLight;

    private boolean isNoWork;

    private boolean isTurnLeft;

    private boolean isPointTitle;

    public boolean isHighLight() {
        return isHighLight;
    }

    public void setHighLight(boolean highLight) {
        isHighLight = highLight;
    }

    private boolean isUploading;//图片是否正在上传

    public boolean isUploading() {
        return isUploading;
    }

    public void setUploading(boolean uploading) {
        isUploading = uploading;
    }

    /*记录是否支持修改签到状态*/
    public boolean isSupportUpdate() {
        return supportUpdate;
    }

    public void setSupportUpdate(boolean supportUpdate) {
        this.supportUpdate = supportUpdate;
    }

    public void setPointId(String id) {
        this.pointId = id;
    }

    public String getPointId() {
        return pointId;
    }

    public String getTipsLine1() {
        return tipsLine1;
    }

    public void setTipsLine1(String tipsLine1) {
        this.tipsLine1 = tipsLine1;
    }

    public String getPointDesc() {
        return pointDesc;
    }

    public void setPointDesc(String pointDesc) {
        this.pointDesc = pointDesc;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getFeature() {
        return feature;
    }

    public void setFeature(String feature) {
        this.feature = feature;
    }

    public String getFeatureDetail() {
        return featureDetail;
    }

    public void setFeatureDetail(String featureDetail) {
        this.featureDetail = featureDetail;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public List<PhotoAttachment> getPhotoAttachments() {
        return photoAttachments;
    }

    /**
     * Appends the given items to the existing list instead of replacing it, so two calls with two
     * photos each leave four. A null argument makes addAll throw NullPointerException.
     */
    public void setPhotoAttachments(List<PhotoAttachment> photoAttachments) {
        this.photoAttachments.addAll(photoAttachments);
    }

    public String getRecordId() {
        return recordId;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public String getPhotoIds() {
        return photoIds;
    }

    public void setPhotoIds(String photoIds) {
        this.photoIds = photoIds;
    }

    public boolean isSignOffline() {
        return isSignOffline;
    }

    public void setSignOffline(boolean signOffline) {
        isSignOffline = signOffline;
    }

    public boolean isYesterdaySign() {
        return isYesterdaySign;
    }

    public void setYesterdaySign(boolean yesterdaySign) {
        isYesterdaySign = yesterdaySign;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getMiddleTime() {
        return middleTime;
    }

    public void setMiddleTime(String middleTime) {
        this.middleTime = middleTime;
    }

    public boolean isComposite() {
        return isComposite;
    }

    public void setComposite(boolean composite) {
        isComposite = composite;
    }

    public int getPointIndex() {
        return pointIndex;
    }

    public void setPointIndex(int pointIndex) {
        this.pointIndex = pointIndex;
    }

    public String getPointType() {
        return pointType;
    }

    public void setPointType(String pointType) {
        this.pointType = pointType;
    }

    public String getRuleDesc() {
        return ruleDesc;
    }

    public void setRuleDesc(String ruleDesc) {
        this.ruleDesc = ruleDesc;
    }

    public long getlTime() {
        return lTime;
    }

    public void setlTime(long lTime) {
        this.lTime = lTime;
    }

    public String getFaceRecognition() {
        return faceRecognition;
    }

    public void setFaceRecognition(String faceRecognition) {
        this.faceRecognition = faceRecognition;
    }

    @Override
    public int compareTo(DASignFinalData o) {
        // Compares pointIndex first, then lTime, then type, and moves to the next key only on a
        // tie. Example: two records at pointIndex 1 with lTime 1000 and 2000 are ordered by time,
        // so the first sorts below the second. If they also share lTime, the one with type 0 sorts
        // before the one with type 1.
        int result = Integer.valueOf(this.pointIndex).compareTo(Integer.valueOf(o.pointIndex));
        if (result == 0) {
            result = Long.valueOf(this.lTime).compareTo(Long.valueOf(o.lTime));
        }
        if (result == 0) {
            result = Integer.valueOf(this.type).compareTo(Integer.valueOf(o.type));
        }
        return result;
    }

    public boolean isCanExpand() {
        return canExpand;
    }

    public void setCanExpand(boolean canExpand) {
        this.canExpand = canExpand;
    }

    public String getRemoveRecordId() {
        return removeRecordId;
    }

    public void setRemoveRecordId(String removeRecordId) {
        this.removeRecordId = removeRecordId;
    }

    public boolean isNoWork() {
        return isNoWork;
    }

    public void setNoWork(boolean noWork) {
        isNoWork = noWork;
    }

    public boolean isTurnLeft() {
        return isTurnLeft;
    }

    public void setTurnLeft(boolean turnLeft) {
        isTurnLeft = turnLeft;
    }

    public boolean isPointTitle() {
        return isPointTitle;
    }

    public void setPointTitle(boolean pointTitle) {
        isPointTitle = pointTitle;
    }

    /**
     * Holds a thumbnail URL and a full-size URL for one photo. Both start as null.
     */
    public static final class PhotoAttachment {
        private String mThumbUrl;
        private String mOriginalUrl;

        public PhotoAttachment() {
        }

        public String getThumbUrl() {
            return mThumbUrl;
        }

        public void setThumbUrl(String thumbUrl) {
            this.mThumbUrl = thumbUrl;
        }

        public String getOriginalUrl() {
            return mOriginalUrl;
        }

        public void setOriginalUrl(String originalUrl) {
            this.mOriginalUrl = originalUrl;
        }
    }

    /**
     * Copies the sign-result fields of data into this object. This object keeps its own pointId,
     * pointIndex, pointType, pointDesc, tipsLine1, index and display flags. time is not copied
     * from data but rebuilt from data.lTime, so time and lTime match after the call.
     */
    public void copySignData(DASignFinalData data) {
        this.setName(data.name);
        this.setType(data.type);
        this.setToken(data.token);
        this.setRemark(data.remark);
        this.setlTime(data.lTime);
        // An lTime of 0 is not skipped; it is formatted as the epoch instant in the device time
        // zone.
        this.setTime(DateUtil.formatDate(new Date(data.lTime), DateFormatConstants.TIME_ONLY_FORMAT));
        this.setFeature(data.feature);
        this.setFeatureDetail(data.featureDetail);
        this.setRecordId(data.recordId);
        this.setPhotoIds(data.photoIds);
        this.setSignOffline(data.isSignOffline);
        // Goes through setPhotoAttachments, so photos already on this object stay and data's
        // photos are added after them. The two objects keep separate list instances.
        this.setPhotoAttachments(data.photoAttachments);
        this.setStartTime(data.startTime);
        this.setEndTime(data.endTime);
        this.setMiddleTime(data.middleTime);
    }
}
