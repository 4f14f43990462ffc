package com.galvonex.portal.js.operation;

/**
 * Implemented by the host screen; the bridge operations call it on the UI thread.
 */
public interface PortalOperationCallback {

    /**
     * 设置工作台列表数据
     *
     * @param data 工作台数据
     */
    void applyPortalList(SetPortalListData data);

    /**
     * 切换到指定的工作台
     *
     * @param portalId 目标工作台的id
     */
    void switchPortal(String portalId);
}
