/*
 * Static holder for one SearchHost: getService and getInstance both return the instance given to
 * setService, which is null until then.
 */
package com.galvonex.search.base;

public final class SearchManager {

    private static SearchHost service;

    public static void setService(SearchHost service) {
        SearchManager.service = service;
    }

    public static SearchHost getService() {
        return service;
    }

    public static SearchHost getInstance() {
        return service;
    }
}
