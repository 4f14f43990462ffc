package com.hpplay.sdk.source.browse.api;

/**
 * Stand-in for the Lebo casting SDK's PIN-code lookup callback (result 1 = found).
 */
public interface IPinCodeListener {
    void onParceResult(int resultCode, LelinkServiceInfo info);
}
