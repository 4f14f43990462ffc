/*
 * Base for sync classes: holds a SyncEngine and reads its hostUrl, or an empty string when there
 * is no engine.
 */
package com.galvonex.imsdk.sync;

import com.galvonex.imsdk.core.SyncEngine;

public abstract class SyncBase {
    public SyncEngine engine;

    public String getEid() {
        return engine != null ? engine.hostUrl : "";
    }

}
