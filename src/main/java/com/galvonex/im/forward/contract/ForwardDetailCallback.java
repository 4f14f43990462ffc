package com.galvonex.im.forward.contract;

/**
 * Description : 转发 详情回掉
 */

public interface ForwardDetailCallback {
    /**
     * 显示吐司
     * @param toast 吐司文本
     */
    void onShowToast(String toast);

    /**
     * 重试
     */
    void onRetry();
}
