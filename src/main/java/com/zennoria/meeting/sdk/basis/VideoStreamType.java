package com.zennoria.meeting.sdk.basis;

/**
 * Which of a user's two video streams to receive.
 */
public enum VideoStreamType {
    HIGH,
    LOW
}
