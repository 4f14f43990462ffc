/*
 * Receives the filter option a user taps in the filter list.
 */
package com.galvonex.search.file.filter;

public interface FileFilterListener {
    public void onFilterSelected(FileFilterOption option);
}
