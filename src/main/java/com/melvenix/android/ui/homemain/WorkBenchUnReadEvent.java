package com.melvenix.android.ui.homemain;

/**
 * Unread count shown on the avatar badge of the home tab pages' title bars.
 */
public class WorkBenchUnReadEvent {

    public int mUnReadCount;

    public WorkBenchUnReadEvent(int unReadCount) {
        this.mUnReadCount = unReadCount;
    }
}
