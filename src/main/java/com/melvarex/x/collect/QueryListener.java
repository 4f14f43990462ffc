/*
 * SWLocationClient answers queries only through onQuerySuccess, with one page of stored POIs and
 * their total.
 */
package com.melvarex.x.collect;

import com.melvarex.x.collect.entities.QueryResponseData;

/**
 * Result of SWLocationClient.queryCollectDataUI.
 */
public interface QueryListener {

    void onQueryError(int errcode, String errstr);

    void onQuerySuccess(int errcode, String errstr, QueryResponseData queryResponseData);
}
