package com.galvonex.im.group.filter.model;

/**
 * Posted when the group classification types have changed.
 */
public class ClassifyTypeChangedEvent {
}
