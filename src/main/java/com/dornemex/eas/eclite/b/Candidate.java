/*
 * Holds one matched person's id, weight and matched column positions, and gives candidates an
 * order for sorted maps. compareWith puts the higher weight first. On a tie it compares positions
 * element by element with the larger value first, then the persons' cached pinyin arrays, then the
 * id. equals looks only at id, so two candidates with one id but different weights are equal while
 * compareTo may still order them apart.
 */
package com.dornemex.eas.eclite.b;

import com.dornemex.eas.eclite.cache.Cache;

public class Candidate implements Comparable {
    public int id; //人名插入的ID
    public int weight; //权重（长度，常用汉字，叶子节点）
    public Integer[] positions; //匹配的汉字列

    public Candidate(int id, int weight) {
        this.id = id;
        this.weight = weight;
    }

    /**
     * compare the two according to the natural order of the pinyin string array
     */
    private int comparePinyin(int other_id) {
        // Needs a cached detail with a non-null pinyins array for both ids.
        String[] pys1 = Cache.getCachedPersonDetail(this.id).pinyins;
        String[] pys2 = Cache.getCachedPersonDetail(other_id).pinyins;
        for (int i = 0; i < pys1.length && i < pys2.length; i++) {
            int c = pys1[i].compareTo(pys2[i]);
            if (c != 0) {
                return c;
            }
        }
        // After a shared prefix the shorter pinyin array sorts first: lengths 2 and 3 give -1.
        int c = pys1.length - pys2.length;
        if (c != 0) {
            return c;
        }

        // person with greater id will be arranged later
        return this.id - other_id;
    }

    /**
     * 比较两个 字符串 算法：
     * 1）。权重大于当前的；
     * 2）。匹配到的汉字下标比当前匹配到的靠前下标还靠前；
     */
    public int compareWith(Candidate that) {
        int result = 0;

        //权重
        if ((that.getWeight() > 0) && (this.getWeight() > 0)) {
            // Weight decides only when both weights are positive; otherwise ordering falls through
            // to positions and pinyin.
            result = that.getWeight() - this.getWeight();
        }

        if ((result == 0) && (this.positions != null) && (that.positions != null)) { //权重相同
            for (int i = 0; i < this.positions.length && i < that.positions.length; i++) {
                // Larger position sorts first. With this {1,3} and that {1,2}, i=1 gives 2-3 = -1,
                // so this comes first. A shared prefix of unequal length leaves 0, and pinyin
                // decides.
                result = that.positions[i] - this.positions[i];
                if (result != 0) {
                    break;
                }
            }
        }

        //pinyin
        if (result == 0) {
            result = comparePinyin(that.id);
        }
        return result;
    }

    public void setPositions(Integer[] positions) {
        this.positions = positions;
    }

    @Override
    public int compareTo(Object that) {
        return compareWith((Candidate) that);
    }

    @Override
    public boolean equals(Object that) {
        return (that instanceof Candidate) && (this.id == ((Candidate) that).id);
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }


    @Override
    public String toString() {
        // Produces "id (p1,p2) weight"; for example id 7, positions {1,2}, weight 3 gives "7 (1,2)
        // 3". The bracketed part is left out when positions is null.
        StringBuffer sb = new StringBuffer();
        sb.append(id);
        if (positions != null) {
            sb.append(" (");
            for (int i = 0; i < positions.length; i++) {
                if (i > 0) {
                    sb.append(",");
                }
                sb.append(positions[i]);
            }
            sb.append(")");
        }
        sb.append(" ");
        sb.append(weight);
        return sb.toString();
    }
}
