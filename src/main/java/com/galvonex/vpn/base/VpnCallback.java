/*
 * Empty type passed to VPN login and connect calls; it declares no methods.
 */
package com.galvonex.vpn.base;

public interface VpnCallback {

}
