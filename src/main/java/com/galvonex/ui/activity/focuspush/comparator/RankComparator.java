/*
 * Orders BaseConfigInfo objects by ascending rank for Collections.sort; as a raw Comparator, any
 * other element type fails the cast.
 */
package com.galvonex.ui.activity.focuspush.comparator;

import com.galvonex.ui.activity.focuspush.data.BaseConfigInfo;

import java.util.Comparator;

public class RankComparator implements Comparator {
    /**
     * @return 按rank进行升序排列
     */
    public int compareByRank(BaseConfigInfo o1, BaseConfigInfo o2) {
        return Integer.valueOf(o1.getRank()).compareTo(o2.getRank());
    }

    @Override
    public int compare(Object o1, Object o2) {
        return compareByRank((BaseConfigInfo) o1, (BaseConfigInfo) o2);
    }
}
