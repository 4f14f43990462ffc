package com.galvonex.im.group.filter.cache;

import com.dornemex.eas.eclite.commons.store.Store;

/**
 * The table of group classifies that GroupClassifyCache reads and writes: id, name, group count,
 * order and whether the classify is a recommended one (1).
 */
public class ClassifyTypeCache extends Store {
    public static final ClassifyTypeCache DUMY = new ClassifyTypeCache();

    @Override
    public String getCreateSQL() {
        return "CREATE TABLE " + getStoreName() + " (classifyId TEXT NOT NULL, classifyName TEXT,"
                + " classifyCount INTEGER DEFAULT 0, classifyOrder INTEGER DEFAULT 0, recommend INTEGER DEFAULT 0)";
    }

    @Override
    public String getPostCreatSQL() {
        return "CREATE UNIQUE INDEX ClassifyTypeCache_i1 ON " + getStoreName() + " (classifyId)";
    }
}
