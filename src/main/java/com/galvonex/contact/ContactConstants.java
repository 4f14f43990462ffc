package com.galvonex.contact;

import com.melvenix.android.config.AppConfig;

/**
 * Constants of the contacts module.
 */
public class ContactConstants {
    /**
     * Ending of the account id under which a person is known outside the company directory.
     */
    public static final String ACCOUNT_SUFFIX = AppConfig.ACCOUNT_SUFFIX;
}
