/*
 * In-process session listener with an update notification and an int-returning open call.
 */
package com.galvonex.imsdk.mars.remote;

public interface SessionListener {

    void onSessionUpdate(int cmdId, int sessionId);

    int onOpenSession(int activeLoginSessionType, String addr);
}
