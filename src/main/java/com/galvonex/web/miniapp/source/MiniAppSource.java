/*
 * Declares only the Callback through which sources report a load. The three outcomes are success
 * with remote data (null from the local asset copy), no update, or failure with a message.
 */
package com.galvonex.web.miniapp.source;

import com.galvonex.web.miniapp.data.MiniAppRemoteData;

/**
 * MiniApp 数据源
 *
 */

public interface MiniAppSource {

    interface Callback {

        void onSuccess(MiniAppRemoteData remoteData);

        void onNoUpdate();

        void onFail(String msg);
    }



}
