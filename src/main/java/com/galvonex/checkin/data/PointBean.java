/*
 * Attendance point read from a database row, with name, type, index, start, middle and end times,
 * and point and rule descriptions. fromCursor maps one cursor row onto a new instance. compareTo
 * orders points by ascending pointIndex, so a list of points can be sorted with Collections.sort.
 */
package com.galvonex.checkin.data;

import android.database.Cursor;

import com.galvonex.log.Logger;

public class PointBean implements Comparable<PointBean> {
    private String endTime;
    private String middleTime;
    private String pointDesc; //描述信息
    private String pointId;
    private int pointIndex;
    private String pointName;
    private String pointType;
    private String ruleDesc;
    private String startTime;

    /**
     * Reads the row the cursor already points at and does not move the cursor. Any exception, such
     * as a null or non-numeric point_index, is logged by message and the partly filled bean is
     * returned, never null. For example, if point_index is "x", then id, name and type are set,
     * index stays 0, and the times and descriptions stay null.
     */
    public static PointBean fromCursor(Cursor cursor) {
        PointBean pointBean = null;
        try {
            pointBean = new PointBean();
            pointBean.pointId = cursor.getString(cursor.getColumnIndex("point_id"));
            pointBean.pointName = cursor.getString(cursor.getColumnIndex("point_name"));
            pointBean.pointType = cursor.getString(cursor.getColumnIndex("point_type"));
            // The index column is read as text and then parsed, so a value of "2" becomes 2.
            pointBean.pointIndex = Integer.valueOf(cursor.getString(cursor.getColumnIndex("point_index"))).intValue();
            pointBean.startTime = cursor.getString(cursor.getColumnIndex("point_start_time"));
            pointBean.endTime = cursor.getString(cursor.getColumnIndex("point_end_time"));
            pointBean.middleTime = cursor.getString(cursor.getColumnIndex("point_middle_time"));
            pointBean.pointDesc = cursor.getString(cursor.getColumnIndex("point_desc"));
            pointBean.ruleDesc = cursor.getString(cursor.getColumnIndex("rule_desc"));
        } catch (Exception e) {
            Logger.e(e.getMessage());
        }
        return pointBean;
    }

    @Override
    public int compareTo(PointBean another) {
        // Sorts ascending by pointIndex. Index 1 against 3 gives a negative result, so 1 sorts
        // first, and equal indexes give 0. A null argument throws NullPointerException.
        return Integer.valueOf(this.pointIndex).compareTo(Integer.valueOf(another.getPointIndex()));
    }

    public String getEndTime() {
        return this.endTime;
    }

    public String getMiddleTime() {
        return this.middleTime;
    }

    public String getPointDesc() {
        return this.pointDesc;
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

    public String getRuleDesc() {
        return this.ruleDesc;
    }

    public String getStartTime() {
        return this.startTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setMiddleTime(String middleTime) {
        this.middleTime = middleTime;
    }

    public void setPointDesc(String pointDesc) {
        this.pointDesc = pointDesc;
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

    public void setRuleDesc(String ruleDesc) {
        this.ruleDesc = ruleDesc;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }
}
