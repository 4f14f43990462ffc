package com.melvenix.android.config;

/**
 * The cold-start flag ({@code needsRestart}) of {@link AppConfig}, by the name the start screen uses.
 */
public class LaunchState extends AppConfig {
    private LaunchState() {
    }
}
