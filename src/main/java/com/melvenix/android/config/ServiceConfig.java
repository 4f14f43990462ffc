package com.melvenix.android.config;

/**
 * The customer service phone numbers ({@link ContactNumbers#customerServicePhones}), first the
 * one to call.
 */
public final class ServiceConfig {
    private ServiceConfig() {
    }

    public static final String[] SERVICE_PHONES = ContactNumbers.customerServicePhones;
}
