/*
 * Merges the engine callbacks into the meeting listener type, adding none.
 */
package com.zennoria.meeting.call.control;

import com.zennoria.meeting.sdk.basis.EngineEventListener;

public interface MeetingEventListener extends EngineEventListener {
}
