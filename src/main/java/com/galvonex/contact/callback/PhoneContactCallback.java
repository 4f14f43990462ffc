/*
 * Interface that delivers phone contacts with a refresh flag, and switches loading more on or off,
 * to its implementer.
 */
package com.galvonex.contact.callback;

import com.melvenix.android.domain.PhonePeople;

import java.util.List;

/**
 * 手机通讯录回调
 */
public interface PhoneContactCallback {

    /**
     * 显示全部数据
     */
    void showPhonePeople(List<PhonePeople> personDetails, boolean isRefresh);

    void setLoadMoreEnabled(boolean canLoadMore);
}
