/*
 * Routes integer messages to callbacks on a dedicated HandlerThread, picking the callback by the
 * key carried in each Message's obj field. The first registration is held in single-slot arrays. A
 * second registration moves every entry into two concurrent maps, and unregister falls back to the
 * unregistered state once the maps are empty. Any thread may send, while dispatch runs on the
 * looper thread under the same lock that guards registration. releaseAndQuit clears all
 * registrations and stops the thread, and a later send starts a new thread.
 */
package com.melvarex.x.thread;

import android.os.Handler;
import android.os.Message;

import com.melvarex.x.log.SWLog;
import com.melvarex.x.thread.maps.MapFactory;

import java.util.Map;

/**
 * 在异步线程中按 key 分发消息的调度器
 */
public final class Dispatcher2<T> implements Handler.Callback {

    private final String threadName;   // 异步线程名称
    private LooperThread thread;
    private Handler handler;
    /**
     * Single-slot mode: index 0 holds the only key, and the callback and listener at index 0 of
     * the other two arrays belong to it.
     */
    private Object[] keys;
    private MessageCallback[] callbackArray;
    private ResultListener[] listenerArray;
    /**
     * Map mode: register and unregister always change both maps together, using the same key.
     */
    private Map<Object, MessageCallback> callbacks;
    private Map<Object, ResultListener> listeners;
    /**
     * registered means at least one entry exists. pending means that entry still lives in the
     * single-slot arrays rather than the maps.
     */
    private boolean registered = false;
    private boolean pending = false;

    /**
     * @param threadName 异步线程名称
     */
    public Dispatcher2(String threadName) {
        this.threadName = threadName;
        // The thread starts at construction, so getHandler returns a live handler straight away.
        startThread(threadName);

    }

    /**
     * Runs on the looper thread and holds the dispatcher lock while callbacks execute. For
     * example, a message with what 5 and obj "a" reaches the callback for "a" only if that key's
     * listener returns true from shouldHandle(5).
     */
    private synchronized void dispatchMessage(final Message msg) {

        final int msgId = msg.what;
        MessageCallback callback = null;
        ResultListener listener = null;
        if (keys != null && keys.length > 0) {
            // In single-slot mode, a message whose key differs from the one registered key is
            // dropped without calling anything.
            if (keys[0].equals(msg.obj)) {
                callback = callbackArray[0];
                listener = listenerArray[0];
            }
        } else {
            try {
                if (callbacks != null && listeners != null) {
                    // An unknown key gets null from both maps, so nothing is called.
                    callback = callbacks.get(msg.obj);
                    listener = listeners.get(msg.obj);
                }
            } catch (Exception e) {
                SWLog.tag("e").w(e, "dispatchMessageInternal fail");
            }
        }
        if (callback != null) {
            boolean shouldHandleResult = false;
            boolean hasResultCallback = listener != null;
            if (hasResultCallback) {
                shouldHandleResult = listener.shouldHandle(msgId);
            } else {
                shouldHandleResult = true;
            }

            if (shouldHandleResult) {
                callback.onMessage(msgId);
            }

            if (hasResultCallback) {
                // onResult runs whether or not the callback ran, and it is given the shouldHandle
                // decision; for example, onResult(false, 5) reports a skipped message.
                listener.onResult(shouldHandleResult, msgId);
            }
        }
    }

    // 创建线程，已经创建直接返回
    private synchronized void startThread(String threadName) {
        if (thread == null) {
            thread = new LooperThread(threadName, 10);
            thread.start();
            // getLooper blocks until the new thread has prepared its looper, so the Handler is
            // bound to that thread's queue.
            handler = new Handler(thread.getLooper(), this);
        }
    }

    //获取 Handler
    public Handler getHandler() {
        // Returns null after quitThread, until the next send restarts the thread.
        return this.handler;
    }

    //退出线程
    public synchronized void quitThread() {
        if (this.handler != null) {
            // A null token removes every pending message and posted runnable before the handler is
            // dropped.
            this.handler.removeCallbacksAndMessages(null);
            this.handler = null;
        }

        if (this.thread != null) {
            // quitSafely lets messages that are already due run before the looper stops; older
            // releases only have quit, which discards everything still queued.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
                this.thread.quitSafely();
            } else {
                this.thread.quit();
            }
            this.thread = null;
        }
    }

    public void setThreadListener(LooperListener listener) {
        if (thread != null) {
            thread.setListener(listener);
        }
    }

    public synchronized void unregister(Object id) {
        try {
            // In single-slot mode only the registered key is accepted; any other id returns
            // without changing anything.
            if (registered && pending) {
                if (keys == null || keys.length == 0) {
                    return;
                }

                if (!keys[0].equals(id)) {
                    return;
                }

                keys = null;
                callbackArray = null;
                listenerArray = null;

                pending = false;
            } else {
                if (callbacks == null || callbacks.isEmpty()) {
                    return;
                }

                try {
                    callbacks.remove(id);
                    listeners.remove(id);
                } catch (Exception e) {
                    SWLog.tag("e").w(e, "unregisterCall fail");
                }

                // registered stays true while any key remains in the maps; only an empty map
                // returns the dispatcher to the unregistered state.
                if (callbacks.size() > 0) {
                    return;
                }

                callbacks = null;
                listeners = null;
            }

            registered = false;
        } catch (Exception e) {
            SWLog.tag("e").w(e, "unregisterCall");
        }
    }

    public synchronized void register(Object id, MessageCallback callback, ResultListener listener) {
        // Both the callback and the listener are required, and a null throws before any state
        // changes.
        if (callback == null || listener == null) {
            throw new RuntimeException("Do not pass null for register");
        }

        // The first registration takes the single-slot path and returns without creating any maps.
        if (!registered) {
            keys = new Object[1];
            keys[0] = id;

            callbackArray = new MessageCallback[1];
            callbackArray[0] = callback;

            listenerArray = new ResultListener[1];
            listenerArray[0] = listener;

            registered = true;
            pending = true;

            return;
        }

        if (callbacks == null) {
            callbacks = MapFactory.createConcurrentMap(Object.class, MessageCallback.class);
            listeners = MapFactory.createConcurrentMap(Object.class, ResultListener.class);
        }

        try {
            // 将首个单独登记的项移入 map
            if (keys != null && keys.length > 0) {
                // The earlier single-slot entry is copied over, so its key keeps routing after the
                // switch to maps.
                for (int i = 0; i < keys.length; i++) {
                    callbacks.put(keys[i], callbackArray[i]);
                    listeners.put(keys[i], listenerArray[i]);
                }

                keys = null;
                callbackArray = null;
                listenerArray = null;

                pending = false;
            }

            // Registering an id that is already present in map mode replaces its callback and
            // listener.
            callbacks.put(id, callback);
            listeners.put(id, listener);
        } catch (Exception e) {
            SWLog.tag("e").w(e, "registerCall fail");
        }
    }

    public boolean sendMessage(Object key, final int msg) {
        return sendMessageDelayed(key, msg, 0);
    }

    public synchronized boolean sendMessageDelayed(Object key, final int msg, final long delay) {
        // Recreates the thread and handler if quitThread has run, so sending after releaseAndQuit
        // works again.
        startThread(threadName);

        // what carries the message id, and obj carries the routing key that dispatchMessage
        // matches.
        Message message = handler.obtainMessage(msg, key);
        return handler.sendMessageDelayed(message, delay);
    }

    public synchronized void removeMessages() {
        if (this.handler != null) {
            this.handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Clears whichever storage mode is active, resets both flags, and then stops the thread.
     */
    public synchronized void releaseAndQuit() {
        try {
            if (callbacks != null) {
                callbacks.clear();
                callbacks = null;
                listeners.clear();
                listeners = null;
            } else {
                keys = null;
                callbackArray = null;
                listenerArray = null;
            }

            registered = false;
            pending = false;

            this.quitThread();
        } catch (Exception e) {
            SWLog.tag("e").w(e, "releaseAndQuit");
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        dispatchMessage(msg);
        // Returning false lets the Handler also run its own handleMessage, which does nothing for
        // a plain Handler.
        return false;
    }

    /**
     * Paired with each MessageCallback: shouldHandle decides whether onMessage runs, and onResult
     * receives that decision.
     */
    public interface ResultListener {
        boolean shouldHandle(int eventId);

        void onResult(boolean success, int eventId);
    }
}
