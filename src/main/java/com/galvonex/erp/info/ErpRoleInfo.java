/*
 * ERP info plus role identifier and role name, filled when GetRoleAndErpSymbolRequest parses the
 * response with Gson.
 */
package com.galvonex.erp.info;

public class ErpRoleInfo extends ErpBaseInfo {
    private String erpRoleId;
    private String erpRoleName;

    public String getErpRoleId() {
        return erpRoleId;
    }

    public String getErpRoleName() {
        return erpRoleName;
    }
}
