/*
 * Supplies the CREATE TABLE SQL for checkinpointdb to the Store layer; DASignPointHelper fills the
 * same table through the provider.
 */
package com.galvonex.checkin.data.database;

import com.dornemex.eas.eclite.commons.store.Store;

public class DASignPointItem extends Store {

    private static final long serialVersionUID = 1L;
    public static final DASignPointItem DUMY = new DASignPointItem();

    @Override
    public String getStoreName() {
        return "checkinpointdb";
    }

    /**
     * Declares _id, id and category ahead of the nine point columns, all VARCHAR with no default,
     * so id and category stay NULL on rows DASignPointHelper writes; point_id has no uniqueness
     * constraint, which is why the helper updates before inserting.
     */
    @Override
    public String getCreateSQL() {
        return "CREATE TABLE " + getStoreName()
                + "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "id VARCHAR ,"
                + "category VARCHAR ,"
                + "point_id VARCHAR ,"
                + "point_index VARCHAR ,"
                + "point_name VARCHAR ,"
                + "point_type VARCHAR ,"
                + "point_start_time VARCHAR ,"
                + "point_end_time VARCHAR ,"
                + "point_middle_time VARCHAR ,"
                + "point_desc VARCHAR ,"
                + "rule_desc VARCHAR )";
    }

    @Override
    public String getPostCreatSQL() {
        return null;
    }

}
