package com.galvonex.contact.role.adapter;

import android.content.Context;

import com.galvonex.contact.domain.RoleInfo;

import java.util.List;

/**
 * The chosen roles in the bottom strip of a role group's screen.
 */
public class RoleBottomAdapter extends RoleListAdapter {
    public RoleBottomAdapter(Context context, List<RoleInfo> selectedRoles) {
        super(context, selectedRoles);
    }
}
