package com.galvonex.im.client;

/**
 * The IM connection settings shown on the environment check screen.
 */
public class ImConfig {

    public String marsPublicKey() {
        return ImClientManager.getInstance().getMarsPublicKey();
    }
}
