/*
 * Holds one page of knowledge document search results with a count, a more-pages flag and a page
 * index.
 */
package com.galvonex.search.entity;

import java.io.Serializable;
import java.util.List;

public class SearchKnowledgeDocResult implements Serializable {

    public int count;
    public boolean hasMore;
    public int esPageIndex;
    public List<KnowledgeDocBean> list;

    public int getCount() {
        return count;
    }

    public List<KnowledgeDocBean> getList() {
        return list;
    }

    public boolean isHasMore() {
        return hasMore;
    }
}
