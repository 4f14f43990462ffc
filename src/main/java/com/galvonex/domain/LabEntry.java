/*
 * Describes one lab entry: an id, a title, content text, a thumbnail and a large image resource,
 * switch tips and info text. It offers only getters, so fields are fixed after construction.
 */
package com.galvonex.domain;

import java.io.Serializable;

/**
 * 实验室入口
 */

public class LabEntry implements Serializable {
    private int id;
    private String labTitle;
    private String labContent;
    private int resId;//缩略图
    private int bigResId;//大图
    private String switchTips;
    private String info;


    /**
     * Ids that callers can compare with getId; the constructors accept any int and do not check it
     * against these.
     */
    public static final int GROUP_FILTER = 0;
    public static final int VOICE_TRANSFER = 1;
    public static final int VOICE_ASSISTANT = 2;
    public static final int AUTO_UPLOAD_SCREENSHOT = 4;

    /**
     * The full form sets all seven fields, and the thumbnail resource comes before the large one.
     */
    public LabEntry(int id, String labTitle, String labContent, int resId, int bigResId, String switchTips, String info) {
        this.id = id;
        this.labTitle = labTitle;
        this.labContent = labContent;
        this.resId = resId;
        this.bigResId = bigResId;
        this.switchTips = switchTips;
        this.info = info;
    }

    /**
     * 无预留缩略图
     */
    public LabEntry(int id, String labTitle, String switchTips, String info, int bigResId) {
        // This form leaves labContent null and resId 0, so getResId returns 0 here. bigResId is
        // the last argument, unlike in the full constructor.
        this.id = id;
        this.labTitle = labTitle;
        this.switchTips = switchTips;
        this.info = info;
        this.bigResId = bigResId;
    }

    public int getBigResId() {
        return bigResId;
    }

    public int getId() {
        return id;
    }

    public String getInfo() {
        return info;
    }

    public String getLabContent() {
        return labContent;
    }

    public String getLabTitle() {
        return labTitle;
    }

    public int getResId() {
        return resId;
    }

    public String getSwitchTips() {
        return switchTips;
    }
}
