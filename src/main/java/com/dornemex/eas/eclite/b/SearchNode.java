/*
 * A letter-tree node whose children are looked up by letter code and whose terminals hold person
 * ids. getTerminals marks this node's own ids true and every id below it false. deriveFrom reads
 * that flag to add its terminal bonus.
 */
package com.dornemex.eas.eclite.b;

import android.util.SparseArray;
import android.util.SparseBooleanArray;

public class SearchNode {

    SparseArray<SearchNode> children;
    private SparseBooleanArray terminals;

    public SearchNode() {
        children = null;
        terminals = null;
    }

    /**
     * 遍历各个子节点
     */
    private void collectTerminals(SparseBooleanArray result, SearchNode node) {

        //人名的最后一个字的标记
        if (node.terminals != null) {
            int nlen = node.terminals.size();
            for (int i = 0; i < nlen; i++) {
                result.put(node.terminals.keyAt(i), false);
            }
        }

        //下一子节点
        if (node.children != null) {
            int nlen = node.children.size();

            for (int i = 0; i < nlen; i++) {
                collectTerminals(result, node.children.valueAt(i));
            }
        }
    }

    /**
     * 获取各个分枝末端的节点标记（是一个名字的最后一个字）和被命中的节点名字标记
     */
    public SparseBooleanArray getTerminals() {
        SparseBooleanArray result = new SparseBooleanArray();
        if (terminals != null) {//命中的节点名字标记
            int nlen = terminals.size();
            for (int i = 0; i < nlen; i++) {
                result.put(terminals.keyAt(i), true);
            }
        }
        if (children != null) {//末端节点
            int nlen = children.size();
            for (int i = 0; i < nlen; i++) {
                // Descendants are collected after this node's own ids, so an id found both here
                // and below ends up false.
                collectTerminals(result, children.valueAt(i));
            }
        }
        return result;
    }
}
