package com.galvonex.im.group.event;

/**
 * Posted when a group's data has changed.
 */
public class GroupEvent {
}
