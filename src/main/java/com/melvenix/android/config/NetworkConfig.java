package com.melvenix.android.config;

/**
 * The name some requests use for the network (company) values of {@link AppConfig2}.
 */
public class NetworkConfig extends AppConfig2 {
    private NetworkConfig() {
    }
}
