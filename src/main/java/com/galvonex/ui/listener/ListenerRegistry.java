/*
 * Keeps one process-wide static list of Listener objects, with add and remove each guarded by a
 * contains check.
 */
package com.galvonex.ui.listener;

import java.util.LinkedList;
import java.util.List;

/**
 * 监听器注册器
 */
public class ListenerRegistry {
    /**
     * 监听器基接口
     */
    public interface Listener {

    }

    // 监听器集合
    private static List<Listener> listeners = new LinkedList<>();

    /**
     * 将具体的监听器需要通过此方法添加到集合中
     */
    public static void addListener(Listener listener) {
        // Duplicates, judged by equals, are not added twice.
        if (!listeners.contains(listener))
            listeners.add(listener);
    }

    public static void removeListener(Listener listener) {
        // Removing an absent listener does nothing.
        if (listeners.contains(listener))
            listeners.remove(listener);
    }



}
