package com.melvenix.android.config;

/**
 * The environment name ({@code envName}) of {@link AppConfig}, by the name the name-card screen uses.
 */
public class EnvConfig extends AppConfig {
    private EnvConfig() {
    }
}
