/*
 * Source of one banner's parsed MeetingBannerTip and a tag string for it.
 */
package com.galvonex.meeting.common.init;

import com.galvonex.android.service.base.IProguard;

/**
 * 获取Banner内容代理
 */
public interface IMeetingBannerTipDelegate extends IProguard {
    MeetingBannerTip parseBannerTip();

    String getBannerTag();
}
