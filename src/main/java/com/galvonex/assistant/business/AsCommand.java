/*
 * Commands that carry the string returned by getValue; IdleEventScheduler sends IDLE through
 * ButtonClick.getCmdButtonClick.
 */
package com.galvonex.assistant.business;

public enum AsCommand {
    SHOW_GUIDE("robot-guide"),//引导
    IDLE("robot-idle"),//无响应超时
    RETURN("robot-return")//返回
    ;
    private String value;

    AsCommand(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
