package com.melvenix.android.data.prefs;

/**
 * The address-book values of {@link UserPrefs}, by the name the contact picker uses.
 */
public class ContactPrefs extends com.melvenix.android.data.prefs.UserPrefs {
    private ContactPrefs() {
    }
}
