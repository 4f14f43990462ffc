/*
 * Holds the values of a robot request body, each set through its own setter. Every field has an
 * object type and starts as null, including bizType and status, which box the int given to their
 * setters. A field therefore stays null until its setter is called.
 */
package com.galvonex.robot.request.bean;

import java.util.List;

/**
 * Body of the robot requests. Only the fields that are set are sent, so an update changes just
 * those.
 */
public class RobotCtoInfo {
    private String groupId;
    private String robotId;
    private List<String> robotIds;
    private String robotName;
    private String robotImg;
    private String robotDesc;
    /**
     * Integer rather than int, so an unset value can be told apart from 0.
     */
    private Integer bizType;
    private Integer status;

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setRobotId(String robotId) {
        this.robotId = robotId;
    }

    public void setRobotIds(List<String> robotIds) {
        this.robotIds = robotIds;
    }

    public void setRobotName(String robotName) {
        this.robotName = robotName;
    }

    public void setRobotImg(String robotImg) {
        this.robotImg = robotImg;
    }

    public void setRobotDesc(String robotDesc) {
        this.robotDesc = robotDesc;
    }

    public void setBizType(int bizType) {
        this.bizType = bizType;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
