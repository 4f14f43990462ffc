package com.melvenix.android.event;

/**
 * Posted to close the push dialog.
 */
public class PushDialogFinishEvent {
}
