package com.melvenix.android.dailog;

import android.app.Dialog;
import android.content.Context;

/**
 * A plain dialog a home page keeps open over itself, closed when the page goes.
 */
public class CommonDialog extends Dialog {

    public CommonDialog(Context context) {
        super(context);
    }
}
