package com.galvonex.robot.setting;

/**
 * How a robot's configuration is shown: not at all, as a custom webhook robot, or through its
 * template's configuration page.
 */
public enum ConfigType {
    GONE, CUSTOM, TEMPLATE
}
