package com.galvonex.group.abs;

import com.dornemex.eas.eclite.model.PersonDetail;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A loaded member list in display order, with the index letters and the row each letter starts
 * at.
 */
public class GroupMemberResult {
    private final List<PersonDetail> members;
    private final Map<String, Integer> letterPositions;

    public GroupMemberResult(List<PersonDetail> members, Map<String, Integer> letterPositions) {
        this.members = members != null ? members : new ArrayList<PersonDetail>();
        this.letterPositions = letterPositions != null ? letterPositions : new LinkedHashMap<String, Integer>();
    }

    public List<PersonDetail> getMembers() {
        return members;
    }

    public List<String> getLetters() {
        return new ArrayList<>(letterPositions.keySet());
    }

    /**
     * -1 for a letter no member starts with.
     */
    public int getPosition(String letter) {
        Integer position = letterPositions.get(letter);
        return position == null ? -1 : position;
    }
}
