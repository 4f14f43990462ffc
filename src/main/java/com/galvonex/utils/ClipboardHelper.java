/*
 * Copies the current text of one TextView to the system clipboard and confirms with a toast; the
 * context and view are fixed when the helper is constructed.
 */
package com.galvonex.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.TextView;

import com.melvenix.android.util.ToastUtils2;
import com.galvonex.common.util.R;

/**
 * 剪贴板的帮助类
 *
 */

public class ClipboardHelper {
    private ClipData clipData;
    private ClipboardManager clipboardManager;
    private TextView textView;
    private Context context;

    public ClipboardHelper(Context context, TextView textView) {
        this.context = context;
        this.textView = textView;

    }

    public void copyTextToClipboard() {
        clipboardManager = (ClipboardManager) context
                .getSystemService(context.CLIPBOARD_SERVICE);
        // The text is read at call time, so later edits to the view are what gets copied; "text"
        // is only the clip's label.
        clipData = ClipData.newPlainText("text", textView.getText().toString());
        clipboardManager.setPrimaryClip(clipData);

        ToastUtils2.showToast(context, R.string.toast_copy_text_success);
    }
}
