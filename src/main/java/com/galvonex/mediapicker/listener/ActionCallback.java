/*
 * Callback that updates data by action code or removes an item by id.
 */
package com.galvonex.mediapicker.listener;

public interface ActionCallback {

    /**
     * 更新数据
     */
    void onUpdate(int action, Object o);

    /**
     * 删除指定的数据
     */
    void onRemove(int id,Object o);
}
