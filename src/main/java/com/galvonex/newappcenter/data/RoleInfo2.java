/*
 * Mutable row model for role lists. RoleViewHolder writes checked back into it.
 */
package com.galvonex.newappcenter.data;

public class RoleInfo2 {
    public String roleId;
    public String name;
    public String roleCount;
    public boolean checked;
}
