package com.galvonex.common.ui.decoration.sticky;

/**
 * Names the group of a list position; consecutive positions with the same name form one group.
 */
public interface GroupListener {
    /**
     * @return the group's name, or null for a position outside any group
     */
    String getGroupName(int position);
}
