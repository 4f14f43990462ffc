package com.dornemex.eas.eclite.b;

import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;

import java.util.Map;
import java.util.TreeMap;

public class MatchResult {
    public static MatchResult EMPTY = new MatchResult();

    /**
     * Only one of counts and matches is set. The no-arg constructor fills counts and the boolean one
     * fills matches, so isEmpty and deriveFrom need the no-arg form.
     */
    SparseIntArray counts = null;
    Map<Candidate, Integer> matches = null;
    // The key each person has in matches, by id: the tree orders by weight, so it can't find a
    // person by id alone.
    SparseArray<Candidate> matchKeys = null;

    /**
     * 创建一个对象
     */
    public MatchResult() {
        counts = new SparseIntArray();
    }

    public MatchResult(boolean collectMatches) {
        matches = new TreeMap<Candidate, Integer>(); // red-black tree
        matchKeys = new SparseArray<Candidate>();
    }

    /**
     * 从父节点下的各个叶子节点（subs）基因遗传过来的后代
     */
    public MatchResult deriveFrom(SparseBooleanArray subs) {
        MatchResult result = new MatchResult();
        // An empty parent such as EMPTY accepts every row, starting each from 0. Otherwise, rows
        // the parent lacks are dropped.
        boolean is_root = (counts.size() == 0); //根节点
        //遗传父辈 标注的 匹配结果
        int nlen = subs.size(); //subs 为父辈下各个子节点的集合
        for (int i = 0; i < nlen; i++) {
            boolean terminal = subs.valueAt(i);//该字节点，是否为子树的叶子

            int person_id = subs.keyAt(i);//该字节点，存放的人员ID
            // Example: key 702 with a parent count of 1 on row 7 gives 2, plus 100 if terminal
            // makes 102, and 102 % 100 equals column 2, so 1102 is stored. Keys in the same row
            // overwrite each other, and the last one wins.
            int row = person_id / 100;
            int col = person_id % 100;
            int cnt = counts.get(row, -1); //父辈节点 标注的 匹配字符串长度

            if (cnt == -1) {
                if (!is_root) {
                    continue;//取消不符合的分支
                }
                cnt = 0;
            }

            cnt++; //继承了父辈的匹配结果（字符串长度）
            if (terminal) {
                cnt += 100;//子节点，是否为叶子节点
            }
            if (cnt % 100 == col) {
                cnt += 1000;
            }
            result.counts.put(row, cnt);
        }
        return result;
    }

    /**
     * the matched people's id highlight match positions
     *
     * 行的所有匹配汉字(matches)，如果权重比当前汉字高，则替换当前汉字的匹配列信息(positions)
     */
    public void mergeMatches(MatchResult result, Integer[] positions) {
        if ((this.matches == null) || (result.counts == null)) {
            return;
        }
        if (SearchCharUtils.checkPositions(positions) == 1) {
            return;
        }
        int nlen = result.counts.size();
        for (int i = 0; i < nlen; i++) {
            int person_id = result.counts.keyAt(i);
            // A person already stored is looked up with its stored key, whose weight leads the
            // comparison to it; a new person gets a new key.
            Candidate match = this.matchKeys.get(person_id, new Candidate(person_id, 0));
            /**
             * 尝试 当前行的匹配汉字列表；变更当前行已匹配列的权重
             * 1.匹配不成功，追加该汉字的匹配信息（权重，列表）
             */
            if (!this.matches.containsKey(match)) {
                int weight = result.counts.valueAt(i);
                match.setWeight(weight);
                match.setPositions(positions);
                this.matches.put(match, weight);
                this.matchKeys.put(person_id, match);
            } else {
                //2.匹配成功，且当前匹配长度大于当前长度(加权）
                Integer old_weight = this.matches.get(match);
                int new_weight = result.counts.valueAt(i); //添加新的汉字
                if (new_weight > old_weight) {
                    // The key must leave the map before its weight changes, because weight decides
                    // its place in the tree. Only a strictly higher weight replaces the old entry.
                    this.matches.remove(match);
                    match.setWeight(new_weight);
                    match.setPositions(positions);
                    this.matches.put(match, new_weight);
                }
            }
        }
    }

    public boolean isEmpty() {
        return counts.size() == 0;
    }
}
