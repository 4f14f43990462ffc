package com.melvenix.android.util;

/**
 * The name part of the code uses for {@link LoadingDialogHelper} (the loading dialog).
 */
public class DialogHelper extends LoadingDialogHelper {
    private DialogHelper() {
    }
}
