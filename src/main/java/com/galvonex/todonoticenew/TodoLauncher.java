package com.galvonex.todonoticenew;

import android.content.Context;

public interface TodoLauncher {
    void openTodo(Context context, String command, String source, String scheme, String postData, String schemeData);
}
