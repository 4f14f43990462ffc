/*
 * Holds the shared state of one collect run so that subclasses only open and close their source.
 * isReady needs both the object from createManager and a passing checkPermissions. Each prepare
 * resets the outcome fields and the CollectResult before onStartCollect, so a subclass that
 * reports during that call writes into the new run. The subclass records outcomes with sendResult,
 * stores its list and value with dispatchResult and signals the end with finishCollect.
 */
package com.melvarex.x.collect2;

import android.os.Handler;

import com.melvarex.x.log.SWLog;

import java.util.List;

/**
 * Base of the synchronous collecters: it creates the service in init, starts the collection in
 * prepare and, when the subclass finishes, keeps the result and tells CollecterManager through its
 * work handler (message 0 with the collecter id).
 */
public abstract class BaseCollector<T, R, M> implements Collecter<T, R, M> {
    private final String name;
    private final Handler workHandler;
    private R manager;
    private CollectFilter<T, M> collectFilter;
    private volatile boolean started;
    private volatile boolean success;
    private int resultCode;
    private String resultMessage;
    private Object resultData;
    protected CollectResult<T, M> result;

    protected BaseCollector(String name, Handler workHandler) {
        this.name = name;
        this.workHandler = workHandler;
    }

    protected abstract R createManager(CollectConfig config);

    protected abstract void onStartCollect(CollectConfig config, R manager);

    protected abstract void onStopCollect();

    protected abstract void releaseResources();

    public abstract boolean checkPermissions();

    public abstract String[] getRequiredPermissions();

    @Override
    public String getId() {
        return name;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setFilter(CollectFilter<T, M> filter) {
        this.collectFilter = filter;
    }

    @Override
    public void init(CollectConfig config) {
        manager = createManager(config);
    }

    @Override
    public boolean isReady() {
        return manager != null && checkPermissions();
    }

    @Override
    public boolean isAsync() {
        return false;
    }

    @Override
    public void prepare(CollectConfig config) {
        // The fresh result and the set started flag come before onStartCollect, so the callback
        // writes into this run and a stop arriving during it still reaches onStopCollect.
        result = new CollectResult<>();
        resultCode = 0;
        resultMessage = null;
        resultData = null;
        started = true;
        onStartCollect(config, manager);
    }

    @Override
    public boolean isStarted() {
        return started;
    }

    @Override
    public CollectResult<T, M> getResult() {
        // Creates a result when none exists yet, such as before the first prepare, so getResult
        // and dispatchResult never return or write through null.
        if (result == null) {
            result = new CollectResult<>();
        }
        return result;
    }

    /**
     * Without a filter a result counts when its list holds something.
     */
    @Override
    public boolean filter(List<T> list, M value) {
        if (collectFilter != null) {
            return collectFilter.accept(list, value);
        }
        // For example, with no filter an empty list gives false and a one-item list gives true,
        // whatever the value.
        return list != null && !list.isEmpty();
    }

    @Override
    public void onDone(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getResultMessage() {
        return resultMessage;
    }

    public Object getResultData() {
        return resultData;
    }

    @Override
    public void stop() {
        // The started check means a second stop, or one before prepare, skips onStopCollect.
        if (started) {
            started = false;
            onStopCollect();
        }
    }

    @Override
    public void release() {
        releaseResources();
    }

    /**
     * Records the outcome code (0 success) and its message.
     */
    protected void sendResult(int code, String message, Object data) {
        resultCode = code;
        resultMessage = message;
        resultData = data;
        // Only nonzero codes are logged, at debug level under SWLog-e; code 0 is stored silently.
        if (code != 0) {
            SWLog.tag("e").d(name + " result " + code + ": " + message);
        }
    }

    protected void dispatchResult(List<T> list, M value) {
        // The list is stored by reference, not copied.
        CollectResult<T, M> collected = getResult();
        collected.list = list;
        collected.value = value;
    }

    /**
     * Tells CollecterManager that this collecter is finished.
     */
    protected void finishCollect() {
        // With no handler no message is sent; the message has what 0 and the id as obj.
        if (workHandler != null) {
            workHandler.obtainMessage(0, getId()).sendToTarget();
        }
    }

    protected void logMessage(String message) {
        // Null and empty messages are dropped, so no line carries just the name.
        if (message != null && message.length() > 0) {
            SWLog.tag("d").i(name + ": " + message);
        }
    }
}
