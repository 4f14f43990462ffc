package com.galvonex.search.base;

/**
 * Static holder. getService returns null until setService is called.
 */
public final class SearchManager {

    private static SearchService service;

    public static void setService(SearchService service) {
        SearchManager.service = service;
    }

    public static SearchService getService() {
        return service;
    }
}
