/*
 * Event object that carries an ERP info payload to event subscribers.
 */
package com.galvonex.erp.event;

import com.galvonex.erp.info.ErpBaseInfo;

public class ErpInfoEvent {
    public ErpBaseInfo info;

    public ErpInfoEvent(ErpBaseInfo info) {
        this.info = info;
    }
}
