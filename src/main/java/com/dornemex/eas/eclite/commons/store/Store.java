/*
 * Describes one database table: subclasses supply the create statement, while the table name
 * defaults to the simple class name and follow-up statements default to none.
 */
package com.dornemex.eas.eclite.commons.store;

import java.io.Serializable;

public abstract class Store implements Serializable {
    public abstract String getCreateSQL();

    public String getStoreName() {
        String name = getClass().getSimpleName();
        return name;
    }
    
    public String getPostCreatSQL(){
        return null;
    }
    
    public String[] getPostCreateSQLs(){
        return null;
    }
}
