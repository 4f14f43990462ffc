/*
 * Holds a numeric string-resource identifier for the meeting SDK module name.
 */
package com.zennoria.meeting.sdk;

public final class MeetingSdkIds {

    public static final class StringIds {
        public static final int meeting_sdk_module_name = 2131758437;
    }
}
