/*
 * Carries a Group and a selected flag; the one-argument constructor leaves selected false.
 */
package com.melvenix.android.data;

import com.dornemex.eas.eclite.model.Group;

public class GroupChangeEvent {

    public Group group;

    public boolean selected;

    public GroupChangeEvent() {

    }

    public GroupChangeEvent(Group group) {
        this.group = group;

    }


}
