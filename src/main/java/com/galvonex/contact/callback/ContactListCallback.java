package com.galvonex.contact.callback;

import com.dornemex.eas.eclite.model.PersonDetail;

import java.util.List;

/**
 * 联系人列表
 */
public interface ContactListCallback {
    /**
     * 显示全部数据
     *
     * @param personDetails 人员列表
     */
    void showPersons(List<PersonDetail> personDetails);

    /**
     * 显示下拉刷新
     *
     * @param isRefreshing 是否刷新
     */
    void showRefreshing(boolean isRefreshing);

    /**
     * 显示上拉加载的数据
     *
     * @param loadPersons 加载的联系人
     */
    void showPersonsPaged(List<PersonDetail> loadPersons, boolean loadNext);

    /**
     * 请求失败
     */
    void showError(String msg);

    /**
     * 正在加载中...
     */
    void showLoading();

    /**
     * 数据加载完成
     */
    void onLoadComplete();
}
