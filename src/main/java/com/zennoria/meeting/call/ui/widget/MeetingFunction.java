/*
 * The common state contract for meeting control widgets, so callers can drive a bare icon or a
 * labelled container the same way.
 */
package com.zennoria.meeting.call.ui.widget;

import android.view.View;

/**
 * 会议控制方法声明
 */
public interface MeetingFunction {

    View getClickView();

    void setLoading(boolean loading);

    /**
     * 设置功能开启或者关闭状态
     *
     * @param funcActivated 功能开启或者是关闭状态
     */
    void setFunctionActivated(boolean funcActivated);

    /**
     * 设置功能禁用状态
     */
    void setFunctionDisable();

    void setImageResource(int resId);

}
