package com.galvonex.ui.adapter.item;

import com.galvonex.ui.adapter.viewholder.ItemClickListener;

import java.io.Serializable;

/**
 * A company role in the role lists: id, name, description, member count (as the server sends it,
 * text) and whether it is ticked. clickListener is told of taps on the row; it is not kept when the
 * item is passed on.
 */
public class RoleItem implements Serializable {
    public String roleId;
    public String roleName;
    public String roleDesc;
    public String personCount;
    public boolean checked;
    public transient ItemClickListener<RoleItem> clickListener;
}
