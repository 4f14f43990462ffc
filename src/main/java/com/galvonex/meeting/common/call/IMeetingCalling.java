/*
 * Data and actions for the incoming-call screen: caller display fields, color and text resources,
 * and the join and reject handlers that MeetingCallingViewModel calls.
 */
package com.galvonex.meeting.common.call;

import androidx.fragment.app.FragmentActivity;

import java.io.Serializable;

public interface IMeetingCalling extends Serializable {

    String getYzjRoomId();

    /**
     * @return 标题内容
     */
    String getTitle();

    /**
     * @return 头像链接
     */
    String getAvatar();

    /**
     * @return 名字
     */
    String getName();

    /**
     * @return 部门
     */
    String getDepartment();

    /**
     * 接听电话
     */
    void join(FragmentActivity activity);


    /**
     * 调用拒绝逻辑
     */
    boolean reject(FragmentActivity activity);

    int getForeBackground();

    /**
     * @return 名字在界面中的颜色
     */
    int getNameColor();

    int getRejectTextResId();

    int getTitleColor();

    int getControlTextColor();

    /**
     * True makes the view model close the screen after its countdown when nobody answers.
     */
    boolean autoClose();
}
