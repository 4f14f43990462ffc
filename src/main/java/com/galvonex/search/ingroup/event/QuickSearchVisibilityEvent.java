package com.galvonex.search.ingroup.event;

/**
 * Carries the visibility (View.VISIBLE, GONE...) the quick-search bar should take.
 */
public class QuickSearchVisibilityEvent {
    public int visibility;

    public QuickSearchVisibilityEvent(int visibility) {
        this.visibility = visibility;
    }
}
