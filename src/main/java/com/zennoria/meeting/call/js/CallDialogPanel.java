/*
 * Meeting-create operation whose only customization is the creator: getCreator gives the base
 * MeetingCreateOperation a new LiveCreateMeetingImpl on every call. The constructor passes the
 * context and params straight to the parent.
 */
package com.zennoria.meeting.call.js;

import android.app.Activity;

import com.galvonex.meeting.common.create.MeetingCreator;
import com.galvonex.meeting.common.operation.MeetingCreateOperation;
import com.zennoria.meeting.call.unify.LiveCreateMeetingImpl;

public class CallDialogPanel extends MeetingCreateOperation {

    public CallDialogPanel(Activity context, Object... params) {
        super(context, params);
    }

    @Override
    protected MeetingCreator getCreator() {
        return new LiveCreateMeetingImpl();
    }
}
