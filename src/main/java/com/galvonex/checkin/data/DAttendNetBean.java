/*
 * Serializable record of one clock-in result: the attendance type, the attendance point, record
 * ids, start, end and stamp times, inner and outer effective work durations, feature and
 * face-recognition text, and photo ids, plus a nested tips object and a medal object. It has no
 * logic of its own. Every field is private and changes only through its setter, so any field never
 * set stays null, 0 or 0L. Java serialization of an instance also writes the tips and medal
 * objects, so each must be serializable when it is non-null.
 */
package com.galvonex.checkin.data;

import java.io.Serializable;

public class DAttendNetBean implements Serializable {
    /**
     * Nested tips object. DAttendTipsBean.isValid reports whether its two picture URLs and its
     * alert info are all present.
     */
    private DAttendTipsBean attendanceTips;
    private int clockInType;  //考勤类型
    /**
     * Start and end times are kept as raw strings. Nothing here parses them or checks their
     * format.
     */
    private String endTime;
    private String faceRecognition;
    private String feature;
    private String featureDetail;
    /**
     * Both durations are longs that default to 0, and this class fixes no unit for them.
     */
    private long innerWorkLong;   //内勤有效时间
    private MedalBean medal;
    private long outerWorkLong;    //外勤有效时间
    private String pointId; //考勤地点id
    private int pointIndex;
    private String pointName;
    private String pointType;
    private String recordId; //考勤记录
    private String removeRecordId; //被移除掉的记录
    private String startTime;
    /**
     * Stamp kept as a long with no unit fixed here. PictureSignBean's converter treats its own
     * time as epoch milliseconds.
     */
    private long time;
    /**
     * Held as one string. Any splitting into separate ids is left to callers.
     */
    private String photoIds; //图片列表

    public DAttendTipsBean getAttendanceTips() {
        return this.attendanceTips;
    }

    public int getClockInType() {
        return this.clockInType;
    }

    public String getEndTime() {
        return this.endTime;
    }

    public String getFaceRecognition() {
        return this.faceRecognition;
    }

    public String getFeature() {
        return this.feature;
    }

    public String getFeatureDetail() {
        return this.featureDetail;
    }

    public long getInnerWorkLong() {
        return this.innerWorkLong;
    }

    public MedalBean getMedal() {
        return this.medal;
    }

    public long getOuterWorkLong() {
        return this.outerWorkLong;
    }

    public String getPhotoIds() {
        return photoIds;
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

    public String getRemoveRecordId() {
        return this.removeRecordId;
    }

    public String getStartTime() {
        return this.startTime;
    }

    public long getTime() {
        return this.time;
    }

    public void setAttendanceTips(DAttendTipsBean attendanceTips) {
        this.attendanceTips = attendanceTips;
    }

    public void setClockInType(int clockInType) {
        this.clockInType = clockInType;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setFaceRecognition(String faceRecognition) {
        this.faceRecognition = faceRecognition;
    }

    public void setFeature(String feature) {
        this.feature = feature;
    }

    public void setFeatureDetail(String featureDetail) {
        this.featureDetail = featureDetail;
    }

    public void setInnerWorkLong(long innerWorkLong) {
        this.innerWorkLong = innerWorkLong;
    }

    public void setMedal(MedalBean medal) {
        this.medal = medal;
    }

    public void setOuterWorkLong(long outerWorkLong) {
        this.outerWorkLong = outerWorkLong;
    }

    public void setPhotoIds(String photoIds) {
        this.photoIds = photoIds;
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

    public void setRemoveRecordId(String removeRecordId) {
        this.removeRecordId = removeRecordId;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
