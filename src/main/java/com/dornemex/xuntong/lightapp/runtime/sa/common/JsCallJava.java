/*
 * Turns URLs intercepted from a web page into native operations and reports the outcome back to
 * the page. "xuntong:" URLs go through handleXuntongUrl, executeAsync and the static processCall.
 * That path gets a BaseJsOperation from the JsBridgeUtil service or the registry and replies with
 * CallbackDispatcher.sendMessage. "cloudhub" URLs go through handleCloudhubUrl, handleUri and
 * invokeOperation, which build a BaseOperation from this instance's own map and reply with
 * sendCallback. In both paths the URI host is the namespace, the first path segment is the
 * function, the port is the callback id and the query is the data. PermissionChecker2 operations
 * run only after permission is granted.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.common;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.dornemex.xuntong.ResourceIds;
import com.dornemex.xuntong.lightapp.runtime.sa.callback.PermissionChecker2;
import com.dornemex.xuntong.lightapp.runtime.sa.common.thread.PriorityRunnable;
import com.dornemex.xuntong.lightapp.runtime.sa.message.JsResponse;
import com.dornemex.xuntong.lightapp.runtime.sa.model.OperationConfig;
import com.dornemex.xuntong.lightapp.runtime.sa.model.OperationListener;
import com.dornemex.xuntong.lightapp.runtime.sa.model.PermissionManager;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.BaseJsOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.BaseOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.utils.BridgeUriParser;
import com.dornemex.xuntong.lightapp.runtime.sa.bridge.BridgeHost;
import com.galvonex.android.service.IJsBridgeService;
import com.galvonex.android.service.ITraceEventService;
import com.galvonex.android.service.base.ServiceLocator;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * 处理JavaScript对Java的调用
 */
public class JsCallJava {
    /**
     * Runs both URL kinds in the background. If it is null or shut down, the handle methods still
     * return true but nothing runs.
     */
    private ThreadPoolExecutor executor = null;

    /**
     * Private table used by invokeOperation, filled at construction and extended by
     * registerOperation. It is a plain HashMap with no synchronization.
     */
    private Map<String, Class<? extends BaseOperation>> operationClasses = new HashMap<>();

    public JsCallJava(ThreadPoolExecutor executor, Map<String, Class<? extends BaseOperation>> operationClasses) {
        this.executor = executor;
        // putAll copies the entries, so later changes to the source map do not appear here.
        this.operationClasses.putAll(operationClasses);
    }

    /**
     * Tries the public (Activity, Object[]) constructor first, passing extra, and otherwise falls
     * back to the public (Activity) one. Any reflection failure is printed and the method returns
     * null.
     */
    private static BaseJsOperation newOperationInstance(Class<? extends BaseJsOperation> jsOperationClass, Activity activity, Object[] extra) {
        Log.d("JsCallJava", "newOperationInstance ");
        if (null == jsOperationClass) {
            return null;
        }
        BaseJsOperation operation = null;
        try {
            Constructor<? extends BaseJsOperation> constructor = null;
            try {
                constructor = jsOperationClass.getConstructor(Activity.class, Object[].class);
            } catch (NoSuchMethodException e) {
                // no (Activity, Object...) constructor: the (Activity) one below is used
            }
            if (constructor != null) {
                operation = constructor.newInstance(activity, extra);
            } else {
                // If this constructor is missing, getConstructor throws NoSuchMethodException,
                // which is caught below, and the method returns null.
                Constructor<? extends BaseJsOperation> defaultConstructor = jsOperationClass.getConstructor(Activity.class);
                if (defaultConstructor == null) {
                    return operation;
                }
                operation = defaultConstructor.newInstance(activity);
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        return operation;
    }

    private void handleUri(final BridgeHost webView, final String url, Uri uri, final Activity activity, final OperationListener listener, final Map<Class<? extends BaseOperation>, Object> operationParams) {
        String nameSpace = uri.getHost();
        String functionName = "";
        if (uri.getPathSegments() != null && uri.getPathSegments().size() > 0) {
            functionName = uri.getPathSegments().get(0);
        }
        String callbackId = String.valueOf(uri.getPort());
        String data = uri.getQuery();
        Log.i("JsCallJava", "call |=| nameSpace:" + nameSpace + " | function:" + functionName + " | callbackId:" + callbackId + " | data:" + data);
        invokeOperation(webView, url, nameSpace, functionName, callbackId, data, activity, listener, operationParams);
    }

    private void invokeOperation(final BridgeHost webView, final String url, String nameSpace, final String functionName, final String callbackId, final String data, final Activity activity, final OperationListener listener, final Map<Class<? extends BaseOperation>, Object> operationParams) {
        // The key is "namespace.function", or just the function when the host is empty; for
        // example "nav" and "setTitle" give "nav.setTitle". An unknown key does nothing: no
        // callback is sent and no trace is recorded.
        String function = TextUtils.isEmpty(nameSpace) ? "" + functionName : nameSpace + "." + functionName;
        if (operationClasses.containsKey(function)) {
            final Class<? extends BaseOperation> operationClass = operationClasses.get(function);
            // registerOperation can store null for names the registry lacks; such calls return
            // here without replying.
            if (null == operationClass) {
                return;
            }
            try {
                // Needs an accessible no-argument constructor and creates a new operation for
                // every call.
                final BaseOperation operation = operationClass.newInstance();
                if (operation instanceof PermissionChecker2) {
                    // Asks with request code 0. On success, start receives the per-class entry
                    // from operationParams, which is null when the map has none. On denial, a
                    // failure with code "1" is sent only if the permissions are still missing.
                    PermissionManager.getInstance().requestPermissions(activity, 0,
                            new PermissionManager.PermissionCallback() {
                                @Override
                                public void onSuccess() {
                                    operation.start(webView, url, functionName, callbackId, data, activity, listener,
                                            operationParams.get(operationClass));
                                }

                                @Override
                                public void onDenied() {
                                    PermissionChecker2 permissionChecker2 = (PermissionChecker2) operation;
                                    if (!permissionChecker2.hasPermissions(permissionChecker2.getPermissions())) {
                                        CallbackDispatcher.getInstance().sendCallback(webView, functionName, callbackId, BaseOperation.buildResult(false, activity.getString(ResourceIds.StringIds.no_permission), "1", null));
                                    }
                                }
                            },
                            ((PermissionChecker2) operation).getPermissions()
                    );
                } else {
                    operation.start(webView, url, functionName, callbackId, data, activity, listener,
                            operationParams.get(operationClass));
                }
            } catch (InstantiationException ex) {
                // Every catch logs the message, or "" when it is null, and sends a failure with
                // code "1" to the page. Throwable also covers exceptions and errors thrown by a
                // synchronous start.
                ex.printStackTrace();
                String msg = "";
                if (ex.getMessage() != null) {
                    msg = ex.getMessage();
                }
                Log.e("JsCallJava", msg);
                CallbackDispatcher.getInstance().sendCallback(webView, functionName, callbackId, BaseOperation.buildResult(false, msg, "1", null));
            } catch (IllegalAccessException ex2) {
                ex2.printStackTrace();
                String msg2 = "";
                if (ex2.getMessage() != null) {
                    msg2 = ex2.getMessage();
                }
                Log.e("JsCallJava", msg2);
                CallbackDispatcher.getInstance().sendCallback(webView, functionName, callbackId, BaseOperation.buildResult(false, msg2, "1", null));
            } catch (com.dornemex.xuntong.lightapp.runtime.sa.IllegalArgumentException ex3) {
                ex3.printStackTrace();
                String msg3 = "";
                if (ex3.getMessage() != null) {
                    msg3 = ex3.getMessage();
                }
                Log.e("JsCallJava", msg3);
                CallbackDispatcher.getInstance().sendCallback(webView, functionName, callbackId, BaseOperation.buildResult(false, msg3, "1", null));
            } catch (Throwable th) {
                th.printStackTrace();
                String msg4 = "";
                if (th.getMessage() != null) {
                    msg4 = th.getMessage();
                }
                Log.e("JsCallJava", msg4);
                CallbackDispatcher.getInstance().sendCallback(webView, functionName, callbackId, BaseOperation.buildResult(false, msg4, "1", null));
            }
            // Recorded for every known key, whether start succeeded, failed or is waiting on
            // permission.
            ITraceEventService traceEventService = (ITraceEventService) ServiceLocator.getInstance().getService("TraceEvent");
            if (traceEventService != null) {
                traceEventService.traceEvent("calljsbridgename", functionName);
            }
        }
    }

    /**
     * Queued with priority 0; the boolean returned by processCall is discarded.
     */
    private void executeAsync(final Activity activity, final BridgeHost webView, final String url,
                              final OperationListener listener, final OperationConfig config, final Object... extra) {
        if (executor != null && !executor.isShutdown()) {
            executor.execute(new PriorityRunnable(0, new Runnable() {
                @Override
                public void run() {
                    processCall(activity, webView, url, listener, config, extra);
                }
            }));
        }
    }

    /**
     * 处理jsbridge xuntong消息
     * @param activity 上下文
     * @param bridgeHost 承载url的载体
     * @param url url
     * @param listener 监听器
     * @param config 配置
     * @param extra 附加数据
     * @return 是否处理
     */
    public static boolean processCall(final Activity activity, final BridgeHost bridgeHost, final String url,
                                      final OperationListener listener, final OperationConfig config, final Object... extra) {
        // A null result means the URL is not a bridge call, so false lets the caller handle it
        // normally.
        final Uri uri = BridgeUriParser.parseBridgeUri(url);
        if (null == uri) {
            return false;
        }
        String nameSpace = uri.getHost();
        String functionName = "";
        if (uri.getPathSegments() != null && uri.getPathSegments().size() > 0) {
            functionName = uri.getPathSegments().get(0);
        }
        // A missing port (-1) becomes "", and such a call is rejected below after the operation is
        // looked up.
        String callbackId = uri.getPort() == -1 ? "" : String.valueOf(uri.getPort());
        String data = uri.getQuery();
        BaseJsOperation currentOperation = null;

        // Lookup order: first the service's createOperation; if that does not return a
        // BaseJsOperation, the registry's map keyed by the bare function name, ignoring the
        // namespace. Without the service, no operation is found and the call gets the 404 reply.
        IJsBridgeService jsBridgeService = (IJsBridgeService) ServiceLocator.getInstance().getService("JsBridgeUtil");
        if (jsBridgeService != null) {
            Object obj = jsBridgeService.createOperation(activity, functionName, extra);
            if (BaseJsOperation.class.isInstance(obj)) {
                currentOperation = (BaseJsOperation) obj;
            } else {
                Log.d("JsCallJava", "process |function:" + functionName);
                Map<String, Class<? extends BaseJsOperation>> jsOperationClasses = JsBridgeRegistry.getInstance(activity).getJsOperationClasses();
                if (jsOperationClasses != null && jsOperationClasses.containsKey(functionName) && jsOperationClasses.get(functionName) != null) {
                    Log.d("JsCallJava", "process containKey " + functionName);
                    // newOperationInstance can still return null, which leads to the 404 reply
                    // below.
                    currentOperation = newOperationInstance(jsOperationClasses.get(functionName), activity, extra);
                } else {
                    Log.d("JsCallJava", "process not containKey " + functionName);
                }
            }
        }
        if (null == currentOperation) {
            // Replies with code "404" and still returns true, because the URL was a bridge call
            // even though nothing handles it.
            CallbackDispatcher.getInstance().sendMessage(bridgeHost, functionName, callbackId, JsResponse.buildResult(false, activity.getString(ResourceIds.StringIds.has_no_bridge), "404", null), true);
            return true;
        }
        if (TextUtils.isEmpty(callbackId)) {
            // The operation exists but the page gave no callback id; the reply is still sent, with
            // "" formatted in as the id.
            CallbackDispatcher.getInstance().sendMessage(bridgeHost, functionName, callbackId, JsResponse.buildResult(false, activity.getString(ResourceIds.StringIds.input_params_can_not_regnize), "1", null), true);
            return true;
        }
        // Listener, config and view must be set before execute, which runs next either directly or
        // after permission.
        currentOperation.setListener(listener);
        currentOperation.setConfig(config);
        currentOperation.setView(bridgeHost);

        final BaseJsOperation operation = currentOperation;
        // On this path execute runs inside the permission callback, outside the try below, so its
        // exceptions are not turned into a reply here.
        if (currentOperation instanceof PermissionChecker2) {
            final String methodName = functionName;
            final String callBackId = callbackId;
            PermissionManager.getInstance().requestPermissions(activity, 0,
                    new PermissionManager.PermissionCallback() {
                        @Override
                        public void onSuccess() {
                            operation.execute(url, methodName, callBackId);
                        }

                        @Override
                        public void onDenied() {
                            PermissionChecker2 permissionChecker2 = (PermissionChecker2) operation;
                            if (!permissionChecker2.hasPermissions(permissionChecker2.getPermissions())) {
                                CallbackDispatcher.getInstance().sendMessage(bridgeHost, methodName, callBackId, JsResponse.buildResult(false, activity.getString(ResourceIds.StringIds.no_permission), "1", null), true);
                            }
                        }
                    },
                    ((PermissionChecker2) currentOperation).getPermissions());
        } else {
            try {
                // Synchronous failures become a code "1" reply with resultDismiss set to true.
                currentOperation.execute(url, functionName, callbackId);
            } catch (Throwable e) {
                e.printStackTrace();
                CallbackDispatcher.getInstance().sendMessage(bridgeHost, functionName, callbackId, JsResponse.buildResult(false, e.getMessage() != null ? e.getMessage() : "", "1", null), true);
            }
        }
        ITraceEventService traceEventService = (ITraceEventService) ServiceLocator.getInstance().getService("TraceEvent");
        if (traceEventService != null) {
            traceEventService.traceEvent("calljsbridgename", functionName);
        }
        // true means the URL was consumed as a bridge call, including the error replies above.
        return true;
    }

    /**
     * Adds the entry only when the JsBridgeUtil service is registered. It overwrites any earlier
     * class for the same name and stores null when the registry lacks the name.
     */
    public void registerOperation(Context context, String operation) {
        IJsBridgeService jsBridgeService = (IJsBridgeService) ServiceLocator.getInstance().getService("JsBridgeUtil");
        if (jsBridgeService != null) {
            operationClasses.put(operation, JsBridgeRegistry.getInstance(context).getOperationClass(operation));
        }
    }

    /**
     * 处理xuntong:前缀拦截到的数据
     *
     * @param activity Web容器的活动
     * @param url      拦截到的url
     * @return 是否异步执行此操作，true为异步执行
     */
    public boolean handleXuntongUrl(final Activity activity, final BridgeHost bridgeHost, final String url,
                                    final OperationListener listener, OperationConfig config, final Object... extra) {
        // Returns false for URLs without the "xuntong:" prefix, or when the activity is finishing,
        // so the caller can let the web view handle the URL.
        if (!url.startsWith("xuntong:") || activity.isFinishing()) {
            return false;
        }

        // Returns true even if the executor is null or shut down and the call is dropped.
        executeAsync(activity, bridgeHost, url, listener, config, extra);// 异步执行方法
        return true;
    }

    /**
     * 处理cloudhub协议拦截到的数据
     *
     * @param bridgeHost 承载url的载体
     * @param url        拦截到的url
     * @param operationParams
     * @return 是否异步执行此操作，true为异步执行
     */
    public boolean handleCloudhubUrl(final BridgeHost bridgeHost, final String bridgeSign, String url, final Activity activity,
                                     final OperationListener listener, final Map<Class<? extends BaseOperation>, Object> operationParams) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        final Uri uri = Uri.parse(url);
        // The scheme comparison is case-sensitive, so only the exact lowercase "cloudhub" is
        // accepted.
        if (uri == null || uri.getScheme() == null || !uri.getScheme().equals("cloudhub")) {
            return false;
        }

        if (executor != null && !executor.isShutdown()) {
            // 异步执行此操作
            executor.execute(new PriorityRunnable(0, new Runnable() {
                @Override
                public void run() {
                    // bridgeSign, not the URL, is passed on as the operation's url argument; the
                    // parsed uri supplies the namespace, function, callback id and data.
                    handleUri(bridgeHost, bridgeSign, uri, activity, listener, operationParams);
                }
            }));
        }

        return true;
    }
}
