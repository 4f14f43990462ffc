package com.galvonex.face.listener;

/**
 * 提示对话框的回调接口
 */

public interface DialogCallback {
    /**
     * 处理对话框结果
     *
     * @param result 处理结果
     */
    void onCheckResult(int result);
}
