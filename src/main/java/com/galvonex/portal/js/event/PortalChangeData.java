/*
 * Payload for a portal change reported to the page: one PortalBean plus a success flag that starts
 * true and that nothing in this class changes. PortalChangeEvent serializes it to JSON.
 */
package com.galvonex.portal.js.event;

import com.galvonex.portal.js.PortalBean;
import com.galvonex.request.IProguardKeeper;

/**
 * 主动修改工作台js回调
 */
public class PortalChangeData  implements IProguardKeeper {
    /**
     * 是否成功
     */
    private boolean success = true;
    /**
     * 工作台数据
     */
    private PortalBean data;

    /**
     * The bean is kept as passed; a null portal is stored as is.
     */
    public PortalChangeData(PortalBean portal) {
        this.data = portal;
    }
}
