package com.galvonex.search.all.history;

import android.app.Activity;

/**
 * Description：搜索历史接口
 */
public interface SearchHistoryView {
    /**
     * 获取上下文对象
     * @return 上下文对象
     */
    Activity getActivity();
    
    /**
     * 搜索历史数据的展示
     */
    NewSearchHistoryAdapter getAdapter();
    
    /**
     * 刷新搜索历史
     */
    void reloadHistory();
    
    /**
     * 设置加载状态
     * @param loading 是否加载中
     */
    void setLoadingVisible(boolean loading);

    /**
     * 设置是否可加载更多
     */
    void setLoadMoreEnabled(boolean enabled);

    /**
     * 没有更多历史记录
     */
    void showNoMoreFooter();
}
