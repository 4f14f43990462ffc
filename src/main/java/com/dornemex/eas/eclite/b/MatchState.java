/*
 * One queued step of the trie walk: node to try, text index to resume at, length matched,
 * inherited counts, and a parent link for rebuilding match lengths.
 */
package com.dornemex.eas.eclite.b;

/**
 * Description: <Match State>
 *
 * @Note: 特别关注：node </p>
 */
public class MatchState {
    MatchState parent;
    TrieNode node;
    int begin;
    int matchLength;
    MatchResult result;
    int depth;

    public MatchState(MatchState parent, TrieNode node, int begin, int match_length, MatchResult result, int depth) {
        this.parent = parent;
        this.node = node;
        this.begin = begin;
        this.matchLength = match_length;
        this.result = result;
        this.depth = depth;
    }
}
