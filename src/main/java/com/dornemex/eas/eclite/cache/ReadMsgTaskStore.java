/*
 * Declares the table that holds read-message tasks: a group, its last and new read message ids,
 * and a status that defaults to 0.
 */
package com.dornemex.eas.eclite.cache;

import com.dornemex.eas.eclite.commons.store.Store;

public class ReadMsgTaskStore extends Store{
    public static final ReadMsgTaskStore DUMY = new ReadMsgTaskStore();

    @Override
    public String getCreateSQL() {
        return "CREATE TABLE " + getStoreName() +" ( " +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "groupId TEXT, " +
                "lastReadMsgId Text, " +
                "newReadMsgId Text, " +
                "status INTEGER DEFAULT 0 " +
                ")";
    }

}
