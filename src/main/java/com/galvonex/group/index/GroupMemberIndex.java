package com.galvonex.group.index;

import android.text.TextUtils;

import com.dornemex.eas.eclite.model.PersonDetail;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The letter index of a sorted member list: each member's sortLetter, in list order, mapped to the
 * first row that carries it.
 */
public final class GroupMemberIndex {

    public static final class Letters {
        /**
         * The section of members chosen already; sorted ahead of A-Z.
         */
        public static final String SELECTED_LETTER = "☆";
        /**
         * Names that start with no letter.
         */
        public static final String OTHER_LETTER = "#";

        private Letters() {
        }
    }

    private GroupMemberIndex() {
    }

    public static Map<String, Integer> build(List<PersonDetail> sorted) {
        Map<String, Integer> positions = new LinkedHashMap<>();
        if (sorted == null) {
            return positions;
        }
        for (int i = 0; i < sorted.size(); i++) {
            PersonDetail person = sorted.get(i);
            String letter = person == null || TextUtils.isEmpty(person.sortLetter) ? Letters.OTHER_LETTER : person.sortLetter;
            if (!positions.containsKey(letter)) {
                positions.put(letter, i);
            }
        }
        return positions;
    }
}
