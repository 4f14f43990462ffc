package com.dornemex.xuntong.lightapp.runtime.sa.operation.data;

import com.galvonex.request.IProguardKeeper;

/**
 * Sent to the workbench page when a light app it opened returns.
 */
public class AppBackData implements IProguardKeeper {
    public String appId;
}
