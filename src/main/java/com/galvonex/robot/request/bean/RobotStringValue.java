package com.galvonex.robot.request.bean;

/**
 * A reply that carries one string value, such as a robot's configuration.
 */
public class RobotStringValue {
    private String value;

    public String getValue() {
        return value;
    }
}
