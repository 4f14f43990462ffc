/*
 * After a fix each pending collect gets onCollectSuccess; a failed locate sends one onCollectError
 * for all of them.
 */
package com.melvarex.x.collect;

import com.melvarex.x.collect.entities.CollectResponseData;

/**
 * Result of SWLocationClient.submitCollectDataUI.
 */
public interface CollectListener {

    void onCollectError(int errcode, String errstr);

    void onCollectSuccess(int errcode, String errstr, CollectResponseData collectRespData);
}
