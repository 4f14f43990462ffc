/*
 * RankComparator orders BaseConfigInfo by ascending rank. Collections.sort is stable, so a1 and
 * a2, which both have rank 1, keep the order in which they were added.
 */
package com.galvonex.ui.activity.focuspush.comparator;

import static org.junit.Assert.assertEquals;

import com.galvonex.ui.activity.focuspush.data.BaseConfigInfo;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RankComparatorTest {

    /**
     * Only the title and the rank vary between items; the other constructor argument is 0 for
     * every one.
     */
    private static BaseConfigInfo info(String title, int rank) {
        BaseConfigInfo info = new BaseConfigInfo(title, 0);
        info.setRank(rank);
        return info;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void settingsSortUpByRankAndEqualRanksKeepTheirOrder() {
        List<BaseConfigInfo> list = new ArrayList<>();
        list.add(info("c", 3));
        list.add(info("a1", 1));
        list.add(info("b", 2));
        list.add(info("a2", 1));
        Collections.sort(list, new RankComparator());
        assertEquals("a1", list.get(0).getTitle());
        assertEquals("a2", list.get(1).getTitle());
        assertEquals("b", list.get(2).getTitle());
        assertEquals("c", list.get(3).getTitle());
    }
}
