package com.melvenix.android.dao;

import com.melvenix.android.data.database.TableDefinition;

/**
 * The person table ({@link PersonCacheHelper.PersonTableSchema}) by the name the database
 * migration uses.
 */
public final class PersonTableSchema {
    private PersonTableSchema() {
    }

    public static final TableDefinition TABLE = PersonCacheHelper.PersonTableSchema.TABLE;
}
