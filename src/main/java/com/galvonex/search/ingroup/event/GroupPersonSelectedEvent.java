package com.galvonex.search.ingroup.event;

/**
 * A group member was picked as the sender filter of a search in one group.
 */
public class GroupPersonSelectedEvent {
    public String name;
    public String personId;

    public GroupPersonSelectedEvent(String name, String personId) {
        this.name = name;
        this.personId = personId;
    }
}
