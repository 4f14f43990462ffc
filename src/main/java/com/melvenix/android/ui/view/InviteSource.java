package com.melvenix.android.ui.view;

/**
 * Where the invite-colleagues screen was opened from; the screen reports it with its invite events.
 */
public final class InviteSource {

    /** The contacts tab. */
    public static final String CONTACT = "通讯录";

    private InviteSource() {
    }
}
