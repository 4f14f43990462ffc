/*
 * Accessor contract for the meeting call screen, handing out its live data, person cache, user
 * list manager, mic-application and comment helpers, local device helper, presenter, stats poller,
 * meeting model and room id. Several getter names differ from their types; for example,
 * getPanelState returns a VideoStatsPoller, so choose by return type.
 */
package com.zennoria.meeting.call.ui;

import com.galvonex.meeting.common.session.PersonCache;
import com.zennoria.meeting.call.helper.LocalDeviceHelper;
import com.zennoria.meeting.call.helper.MeetingUserListManager;
import com.zennoria.meeting.call.helper.MeetingCallPresenter2;
import com.zennoria.meeting.call.helper.VideoStatsPoller;
import com.zennoria.meeting.call.request.MeetingCtoModel;
import com.zennoria.meeting.call.ui.apply.ApplyDataHelper;
import com.zennoria.meeting.call.ui.main.live.comment.CommentDataHelper;

public interface MeetingCallUi {
    MeetingLiveData getMeetingPanel();

    PersonCache getMeetingBridge();

    MeetingUserListManager getHelperState();

    ApplyDataHelper getApplyMikeController();

    MeetingCtoModel getMeetingModel();

    LocalDeviceHelper getLocalDeviceHelper();

    MeetingCallPresenter2 getDeviceState();

    CommentDataHelper getCommentController();

    VideoStatsPoller getPanelState();

    String getRoomId();
}
