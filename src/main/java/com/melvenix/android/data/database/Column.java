/*
 * Describes one table column as a name, an optional constraint, a SQLite storage type and optional
 * raw extra SQL text, which TableDefinition turns into DDL.
 */
package com.melvenix.android.data.database;

public class Column {

    public enum DataType {
        NULL, INTEGER, REAL, TEXT, BLOB
    }

    public enum Constraint {

        /**
         * toString gives the SQL keyword text, so FOREIGN_KEY and PRIMARY_KEY render with a space,
         * as in "PRIMARY KEY".
         */
        UNIQUE("UNIQUE"), NOT("NOT"), NULL("NULL"), CHECK("CHECK"), FOREIGN_KEY("FOREIGN KEY"), PRIMARY_KEY("PRIMARY KEY");

        private String value;

        Constraint(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return value;
        }

        ;
    }

    ;

    private String name;
    private Constraint constraint;
    private DataType dataType;
    /**
     * Raw SQL appended after the type (and constraint), for example a default clause; null when
     * the three-argument constructor is used.
     */
    private String mExtra;

    public Column(String name, Constraint con, DataType type) {
        this.name = name;
        this.constraint = con;
        this.dataType = type;
    }

    public Column(String name, Constraint con, DataType type, String extra) {
        this.name = name;
        this.constraint = con;
        this.dataType = type;
        this.mExtra = extra;
    }

    public String getName() {
        return name;
    }

    public Constraint getConstraint() {
        return constraint;
    }

    public DataType getDataType() {
        return dataType;
    }

    public String getExtra() {
        return mExtra;
    }
}
