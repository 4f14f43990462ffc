package com.galvonex.search.ingroup.presenter;

/**
 * What a tab of the in-group search binds to run its searches (InGroupSearchPresenter).
 */
public interface SearchInGroupCallback {
}
