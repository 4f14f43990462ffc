package com.galvonex.robot.request.bean;

import java.io.Serializable;

/**
 * The server's reply to creating a robot: its id, who created it and its webhook.
 */
public class RobotCreateCtoModel implements Serializable {
    private String robotId;
    private String createUserId;
    private String fullWebhook;

    public String getRobotId() {
        return robotId;
    }

    public String getCreateUserId() {
        return createUserId;
    }

    public String getFullWebhook() {
        return fullWebhook;
    }
}
