/*
 * SWLocationClient answers onDeleteError with code 404 when no listed POI matched, else
 * onDeleteSuccess with removed ids.
 */
package com.melvarex.x.collect;

import com.melvarex.x.collect.entities.DeleteResponseData;

/**
 * Result of SWLocationClient.deleteCollectDataUI.
 */
public interface DeleteListener {

    void onDeleteError(int errcode, String errstr);

    void onDeleteSuccess(int errcode, String errstr, DeleteResponseData deleteResponseData);
}
