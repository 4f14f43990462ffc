package com.hpplay.sdk.source.browse.api;

/**
 * Stand-in for the Lebo casting SDK's device search and PIN lookup.
 */
public interface ILelinkServiceManager {
    void setOption(int option, Object... values);

    void setDebug(boolean debug);

    void setLelinkSetting(LelinkSetting setting);

    void setOnBrowseListener(IBrowseListener listener);

    void browse(int type);

    void stopBrowse();

    void addPinCodeServiceInfo(String pinCode, IPinCodeListener listener);
}
