package com.galvonex.search.store;

import com.melvenix.android.data.database.TableDefinition;
import com.melvenix.android.data.database.TableSchema;
import com.galvonex.search.history.SearchHistoryService;

/**
 * The search tables of the melvenix database, created, cleared and dropped by MelvenixDbBuilder.
 */
public final class SearchStore {

    public static final class SearchTable implements TableSchema {
        public static final TableDefinition TABLE = SearchHistoryService.SearchHistoryTable.TABLE;
    }
}
