package com.galvonex.todonoticenew;

public final class TodoNoticeRouter {
    /**
     * Single static handler, null until setHandler is called; each call replaces it.
     */
    private static TodoNoticeHandler handler;

    public static void setHandler(TodoNoticeHandler todoLauncher) {
        handler = todoLauncher;
    }

    public static TodoNoticeHandler getHandler() {
        return handler;
    }

}
