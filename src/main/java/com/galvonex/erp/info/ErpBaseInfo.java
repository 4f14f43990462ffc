/*
 * Base ERP data with an identifier and a display name; only the identifier has a setter, so
 * callers can blank it.
 */
package com.galvonex.erp.info;

public abstract class ErpBaseInfo {
    protected String erpId;
    protected String erpName;

    public String getErpId() {
        return erpId;
    }

    public String getErpName() {
        return erpName;
    }

    public void setErpId(String erpId) {
        this.erpId = erpId;
    }
}
