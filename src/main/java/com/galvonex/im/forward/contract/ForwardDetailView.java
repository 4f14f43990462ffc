package com.galvonex.im.forward.contract;

import android.view.View;

/**
 * Description : 转发 详情顶部显示
 */

public interface ForwardDetailView extends BaseForwardView {
    /**
     * 设置回掉
     */
    void setCallback(ForwardDetailCallback callback);

    /**
     * 获取 内容区
     *
     * @return 内容
     */
    View getContentView();

    /**
     * 获取返回View
     */
    View getBackView();

    /**
     * 设置 返回按钮
     *
     * @param visible 是否可见
     */
    void setBackVisible(boolean visible);
}
