/*
 * Receives IMServiceProxy connection changes: state 0 on bind, 1 on disconnect.
 */
package com.galvonex.imsdk.service;

public interface ConnectionListener {

    void onStateChanged(int state);
}
