/*
 * Pairs a count with a Group in a plain mutable holder.
 */
package com.galvonex.im.group.filter.model;

import com.dornemex.eas.eclite.model.Group;

public class GroupClassifyCount {

    public int count;
    public Group group;

    public GroupClassifyCount(int count, Group group) {
        this.count = count;
        this.group = group;
    }
}
