/*
 * Holds one robot template's settings. They are all given to the constructor and read back through
 * getters, and there are no setters. showConfigJumpBar and showWebhook are stored as ints and
 * exposed as booleans that are true only when the stored value is 1. showInExtGroup has no
 * constructor parameter, so an instance built with this constructor keeps the default 0 there.
 */
package com.galvonex.robot.request.bean;

import java.io.Serializable;

/**
 * A kind of robot a group can add: its defaults, where to create and configure it, how many a
 * group may have, and which of its fields may be changed.
 */
public class RobotTemplate implements Serializable {
    private int bizType;
    private String templateName;
    /**
     * robotDefaultName, robotDefaultHead and robotDefaultDesc are the starting values for a new
     * robot. Whether each may be changed is given by the matching Modifiable flag.
     */
    private String robotDefaultName;
    private String robotDefaultHead;
    private String robotDefaultDesc;
    private String robotPreviewUrl;
    private String createJumpUrl;
    private String configJumpUrl;
    private String configFetchDataUrl;
    private String lightAppId;
    /** -1 for no limit. */
    private int maxPerGroup;
    private boolean robotNameModifiable;
    private boolean robotHeadModifiable;
    private boolean robotDescModifiable;
    private int order;
    private int showConfigJumpBar;
    private int showWebhook;
    private int showInExtGroup;

    /**
     * Arguments match by position only. Passing the last three ints in another order still
     * compiles but mixes up order with the two show flags, and the same goes for bizType and
     * maxPerGroup.
     */
    public RobotTemplate(int bizType, String templateName, String robotDefaultName, String robotDefaultHead,
                         String robotDefaultDesc, String robotPreviewUrl, String createJumpUrl, String configJumpUrl,
                         String configFetchDataUrl, String lightAppId, int maxPerGroup, boolean robotNameModifiable,
                         boolean robotHeadModifiable, boolean robotDescModifiable, int order, int showConfigJumpBar,
                         int showWebhook) {
        this.bizType = bizType;
        this.templateName = templateName;
        this.robotDefaultName = robotDefaultName;
        this.robotDefaultHead = robotDefaultHead;
        this.robotDefaultDesc = robotDefaultDesc;
        this.robotPreviewUrl = robotPreviewUrl;
        this.createJumpUrl = createJumpUrl;
        this.configJumpUrl = configJumpUrl;
        this.configFetchDataUrl = configFetchDataUrl;
        this.lightAppId = lightAppId;
        this.maxPerGroup = maxPerGroup;
        this.robotNameModifiable = robotNameModifiable;
        this.robotHeadModifiable = robotHeadModifiable;
        this.robotDescModifiable = robotDescModifiable;
        this.order = order;
        this.showConfigJumpBar = showConfigJumpBar;
        this.showWebhook = showWebhook;
    }

    public int getBizType() {
        return bizType;
    }

    public String getRobotDefaultName() {
        return robotDefaultName;
    }

    public String getRobotDefaultHead() {
        return robotDefaultHead;
    }

    public String getRobotDefaultDesc() {
        return robotDefaultDesc;
    }

    public String getRobotPreviewUrl() {
        return robotPreviewUrl;
    }

    public String getCreateJumpUrl() {
        return createJumpUrl;
    }

    public String getConfigJumpUrl() {
        return configJumpUrl;
    }

    public String getConfigFetchDataUrl() {
        return configFetchDataUrl;
    }

    public String getLightAppId() {
        return lightAppId;
    }

    /**
     * Check for -1 before comparing a group's robot count with this value. A plain check such as
     * count >= -1 is true for every count, so it would block every addition.
     */
    public int getMaxPerGroup() {
        return maxPerGroup;
    }

    public boolean isRobotNameModifiable() {
        return robotNameModifiable;
    }

    public boolean isRobotHeadModifiable() {
        return robotHeadModifiable;
    }

    public boolean isRobotDescModifiable() {
        return robotDescModifiable;
    }

    public int getOrder() {
        return order;
    }

    /**
     * Any stored value other than 1, such as 0, 2 or -1, reads as false.
     */
    public boolean isShowConfigJumpBar() {
        return showConfigJumpBar == 1;
    }

    public boolean isShowWebhook() {
        return showWebhook == 1;
    }

    /**
     * Unlike the two show flags, this returns the raw int rather than a boolean.
     */
    public int getShowInExtGroup() {
        return showInExtGroup;
    }
}
