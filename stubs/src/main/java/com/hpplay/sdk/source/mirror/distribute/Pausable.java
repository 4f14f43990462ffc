package com.hpplay.sdk.source.mirror.distribute;

/**
 * Stand-in for the Lebo casting SDK's pause contract of its mirror distributors (vendor SDK, not
 * served; the distributors themselves are in the tree).
 */
public interface Pausable {
    void pause();

    void unpause();
}
