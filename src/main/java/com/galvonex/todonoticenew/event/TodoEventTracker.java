package com.galvonex.todonoticenew.event;

import android.text.TextUtils;

import androidx.collection.SimpleArrayMap;

import com.melvenix.android.util.AnalyticsUtils;

public final class TodoEventTracker {

    //待办通知稍后处理
    private static SimpleArrayMap<Integer, String> laterEvents = new SimpleArrayMap<>();
    //待办通知搜索
    private static SimpleArrayMap<Integer, String> searchEvents;
    //待办通知忽略
    private static SimpleArrayMap<Integer, String> ignoreEvents;
    //待办通知完成
    private static SimpleArrayMap<Integer, String> finishEvents;
    //待办转入已完成
    private static SimpleArrayMap<Integer, String> doneEvents;

    //待办稍后处理结果显示
    private static String showLaterEvent;
    //待办稍后处理转入待办内容
    private static String laterContentEvent;

    static {
        // Keys are the queryTodoType codes passed to the track methods. Each table covers a
        // different subset; for example, searchEvents has only 0 and 1.
        laterEvents.put(0, "event_todo_notificationToLater");
        laterEvents.put(1, "event_todo_approvalToLater");
        laterEvents.put(-1, "event_todo_atToLater");

        searchEvents = new SimpleArrayMap<>();
        searchEvents.put(0, "event_todo_notificationSearch");
        searchEvents.put(1, "event_todo_approvalSearch");

        ignoreEvents = new SimpleArrayMap<>();
        ignoreEvents.put(0, "event_todo_notificationIgnore");
        ignoreEvents.put(1, "event_todo_approvalIgnore");
        ignoreEvents.put(-1, "event_todo_atIgnore");
        ignoreEvents.put(3, "event_todo_laterIgnore");

        finishEvents = new SimpleArrayMap<>();
        // finishEvents has no entry for 0 or -1, so trackFinish(0) and trackFinish(-1) report
        // nothing.
        finishEvents.put(1, "event_todo_approvalFinish");
        finishEvents.put(3, "event_todo_laterFinish");

        doneEvents = new SimpleArrayMap<>();
        doneEvents.put(0, "event_todo_notificationToDone");
        doneEvents.put(1, "event_todo_approvalToDone");
        doneEvents.put(-1, "event_todo_atToDone");
        doneEvents.put(3, "event_todo_laterToDone");

        showLaterEvent = "event_todo_showLater";
        laterContentEvent = "event_todo_laterToContent";
    }

    /**
     * 通知/审批/at - 点击稍后按钮时上报事件
     */
    public static void trackToLater(int queryTodoType) {
        // SimpleArrayMap.get returns null for an absent key, and TextUtils.isEmpty treats null as
        // empty. An unmapped code such as trackToLater(3) is therefore dropped silently.
        String eventId = laterEvents.get(queryTodoType);
        if (!TextUtils.isEmpty(eventId)) {
            AnalyticsUtils.trackEvent(eventId);
        }
    }

    public static void trackSearch(int queryTodoType) {
        String eventId = searchEvents.get(queryTodoType);
        if (!TextUtils.isEmpty(eventId)) {
            AnalyticsUtils.trackEvent(eventId);
        }
    }

    public static void trackIgnore(int queryTodoType) {
        String eventId = ignoreEvents.get(queryTodoType);
        if (!TextUtils.isEmpty(eventId)) {
            AnalyticsUtils.trackEvent(eventId);
        }
    }

    public static void trackFinish(int queryTodoType) {
        String eventId = finishEvents.get(queryTodoType);
        if (!TextUtils.isEmpty(eventId)) {
            AnalyticsUtils.trackEvent(eventId);
        }
    }

    public static void trackToDone(int queryTodoType) {
        String eventId = doneEvents.get(queryTodoType);
        if (!TextUtils.isEmpty(eventId)) {
            AnalyticsUtils.trackEvent(eventId);
        }
    }

    public static void trackShowLater(int queryTodoType) {
        // Unlike the table-backed methods, this checks the code directly and ignores every code
        // other than 3.
        if (queryTodoType == 3) {
            AnalyticsUtils.trackEvent(showLaterEvent);
        }
    }

    public static void trackLaterContent(int queryTodoType) {
        if (queryTodoType == 3) {
            AnalyticsUtils.trackEvent(laterContentEvent);
        }
    }

}
