/*
 * Holds one public enabled flag, false until set.
 */
package com.galvonex.im.group.filter.model;

public class GroupFilterState {

    public boolean enabled;
}
