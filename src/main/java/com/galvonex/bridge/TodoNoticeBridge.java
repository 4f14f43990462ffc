package com.galvonex.bridge;

import android.content.Context;

import com.melvenix.android.util.SchemeRouter;
import com.galvonex.todonoticenew.TodoNoticeHandler;

public class TodoNoticeBridge implements TodoNoticeHandler {
    @Override
    public void openTodoNotice(Context context, String actionId, String baseUrl, String appId, String targetId, String targetType) {
        SchemeRouter.openUri(context, baseUrl, appId, targetId, targetType);
    }
}
