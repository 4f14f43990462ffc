/*
 * Callback for a selection step that reports a chosen, cancelled or failed item as a string;
 * ListenerRegistrar lets an object take such a listener.
 */
package com.dornemex.xuntong.lightapp.runtime.listener;

public interface ActionListener {

    /**
     *
     * @param innerData 选中数据
     */
    public void onSelected(String innerData);
    /**
     * 取消选择那条data
     */
    void onCancelled(String innerData);

    /**
     * 选择失败
     * @param innerData
     */
    public void onFailed(String innerData);

    public interface ListenerRegistrar {
        public void setListener(ActionListener listener);
    }

}
