package com.melvenix.android.config;

/**
 * The customer service phone numbers ({@link ContactNumbers#customerServicePhones}), first the
 * one to call.
 */
public final class CustomerServiceConfig {
    private CustomerServiceConfig() {
    }

    public static final String[] phones = ContactNumbers.customerServicePhones;
}
