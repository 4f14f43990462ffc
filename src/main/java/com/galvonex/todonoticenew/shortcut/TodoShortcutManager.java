package com.galvonex.todonoticenew.shortcut;

import com.galvonex.common.util.JsonUtils;
import com.galvonex.common.util.StreamUtils;
import com.galvonex.app.context.AppContextHolder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TodoShortcutManager {

    private List<TodoShortcutItem> shortcuts;

    /**
     * volatile makes the double-checked locking in getInstance hand other threads a fully
     * constructed manager.
     */
    private volatile static TodoShortcutManager instance;

    private TodoShortcutManager() {
        shortcuts = new ArrayList<>();
        loadShortcuts();
    }

    private void loadShortcuts() {
        // built-in defaults, used when the asset can't be read
        String json = "[\n" +
                "  {\n" +
                "    \"todoType\": 0,\n" +
                "    \"name\": \"待办通知\",\n" +
                "    \"nameEn\": \"To-Dos\"\n" +
                "  },\n" +
                "  {\n" +
                "    \"todoType\": 1,\n" +
                "    \"name\": \"待审批\",\n" +
                "    \"nameEn\": \"Approvals\"\n" +
                "  },\n" +
                "  {\n" +
                "    \"todoType\": -1,\n" +
                "    \"name\": \"@我的\",\n" +
                "    \"nameEn\": \"@Me\"\n" +
                "  },\n" +
                "  {\n" +
                "    \"todoType\": 3,\n" +
                "    \"name\": \"稍后处理\",\n" +
                "    \"nameEn\": \"Later\"\n" +
                "  }\n" +
                "]";


        try {
            json = StreamUtils.readString(AppContextHolder.getContext().getAssets().open("todo/todo_shortcuts.json"), "utf-8");
        } catch (IOException e) {
            // On IOException json still holds the defaults, since the assignment above never ran.
            e.printStackTrace();
        }

        List<TodoShortcutItem> shortcutItems = JsonUtils.parseList(json, TodoShortcutItem.class);
        // Appends rather than replaces, so the list must be empty first, as it is in the
        // constructor and after reload's clear.
        shortcuts.addAll(shortcutItems);
    }

    public static TodoShortcutManager getInstance() {
        if (instance == null) {
            // The outer check skips locking once the instance exists; the inner one stops two
            // threads that both saw null from each building one.
            synchronized (TodoShortcutManager.class) {
                if (instance == null) {
                    instance = new TodoShortcutManager();
                }
            }
        }

        return instance;
    }

    public void reload() {
        shortcuts.clear();
        loadShortcuts();
    }

    public List<TodoShortcutItem> getShortcuts() {
        // Returns the held list itself, so a later reload changes what callers see.
        return shortcuts;
    }
}
