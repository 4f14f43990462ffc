package com.melvenix.android.event;

/**
 * Posted when the company's workflow setting changed.
 */
public class WorkFlowChangedEvent {
}
