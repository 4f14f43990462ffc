/*
 * A trie node: its child nodes, none at first, and an empty SearchNode.
 */
package com.dornemex.eas.eclite.b;

import android.util.SparseArray;

public class TrieNode {
    SparseArray<TrieNode> children;
    SearchNode state;

    public TrieNode() {
        children = null;
        state = new SearchNode();
    }
}
