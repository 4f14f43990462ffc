/*
 * Keeps the context it was built with and a DailyAttendPersistenceModel created from that same
 * context, for subclasses and package-level callers.
 */
package com.galvonex.checkin.homepage.model;

import android.content.Context;

public class BaseSignModel {
    private DailyAttendPersistenceModel persistenceModel;
    private Context mContext;

    BaseSignModel(Context context) {
        mContext = context;
        persistenceModel = new DailyAttendPersistenceModel(context);
    }

    DailyAttendPersistenceModel getPersistenceModel() {
        return persistenceModel;
    }

    public Context getContext() {
        return mContext;
    }
}
