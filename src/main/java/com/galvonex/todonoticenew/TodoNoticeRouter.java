package com.galvonex.todonoticenew;

public final class TodoNoticeRouter {
    /**
     * Single static handler, null until setHandler is called; each call replaces it.
     */
    private static TodoLauncher handler;

    public static void setHandler(TodoLauncher todoLauncher) {
        handler = todoLauncher;
    }

    public static TodoLauncher getHandler() {
        return handler;
    }

}
