/*
 * Contract for joining a room by id, tagged with a FromType origin, where each implementation
 * decides what the extra string arguments mean.
 */
package com.galvonex.meeting.common.join;

import androidx.fragment.app.FragmentActivity;

public interface IJoinMeeting {

    void join(FragmentActivity activity, String roomId, FromType fromType, String... arg);

    enum FromType {
        MSG,//消息通知栏-未推送
        BANNER,//应用中心banner
        CALLING,//正在被通知铃响
        LIST,//矩阵
        OTHER;//其他


    }
}
