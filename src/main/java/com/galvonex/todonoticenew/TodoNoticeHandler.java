/*
 * Opens a to-do notice from a command, source and scheme data.
 */
package com.galvonex.todonoticenew;

import android.content.Context;

public interface TodoNoticeHandler {
    void openTodoNotice(Context context, String command, String source, String scheme, String postData, String schemeData);
}
