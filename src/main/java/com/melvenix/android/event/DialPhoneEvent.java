/*
 * Holds the number and the context in final fields, set once by the constructor; the getters
 * return them as given.
 */
package com.melvenix.android.event;
import android.content.Context;

/**
 * Posted to call a number from a profile.
 */
public class DialPhoneEvent {
    private final String number;
    private final Context context;

    public DialPhoneEvent(String number, Context context) {
        this.number = number;
        this.context = context;
    }

    public String getNumber() {
        return number;
    }

    public Context getContext() {
        return context;
    }
}
