/*
 * Base class for bridge operations whose JSON parameters are turned into a typed Data object.
 * start first calls init, which stores the host view, ids, activity and listener and parses
 * jsonData with Gson into the subclass's generic type argument. It then calls onStarted and
 * finally execute with the parsed data. Results go back through CallbackDispatcher.sendCallback,
 * addressed by pageId and callbackId, as JSON built by buildResult. The callback helpers read
 * fields that init sets, so they only work after start.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.dornemex.xuntong.lightapp.runtime.sa.bridge.BridgeHost;
import com.dornemex.xuntong.lightapp.runtime.sa.common.CallbackDispatcher;
import com.dornemex.xuntong.lightapp.runtime.sa.model.OperationListener;
import com.dornemex.xuntong.lightapp.runtime.sa.utils.GsonHolder;
import com.galvonex.android.service.base.IProguard;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import org.json.JSONObject;

/**
 * Data is resolved from the direct superclass's type argument, for example Bar in "Foo extends
 * BaseOperation<Bar>".
 */
public abstract class BaseOperation<Data extends IProguard> {
    //页面id
    protected String pageId;
    protected BridgeHost view;
    protected Activity mActivity;
    protected String mUrl;
    protected String callbackId;
    protected OperationListener listener;
    protected String jsonData;
    /**
     * Written by parseData and again by init, and passed to execute.
     */
    private Data data;
    protected Handler mUiHandler = new Handler(Looper.getMainLooper());


    /**
     * 构建结果
     *
     * @param success   是否成功
     * @param error     消息
     * @param errorCode 错误代码
     * @param data      数据
     */
    public static String buildResult(boolean success, String error, String errorCode, Object data) {
        JSONObject jsonObject = new JSONObject();
        try {
            // success is stored as the string "true" or "false", not a JSON boolean.
            jsonObject.put("success", String.valueOf(success));
            jsonObject.put("error", error);
            jsonObject.put("errorCode", errorCode);
            // With org.json, putting a null value removes the key. For example, buildResult(false,
            // "x", "1", null) gives {"success":"false","error":"x","errorCode":"1"} with no "data"
            // key.
            jsonObject.put("data", data);
        } catch (Exception e) {
            // Any put failure is only logged, and the fields added so far are still returned.
            Log.e("BaseOperation", e.getMessage());
        }
        return jsonObject.toString();
    }


    /**
     * 准备数据
     *
     * @param pageId     页面唯一id
     * @param callbackId 每次请求生成的唯一callbackId
     * @param jsonData   json数据
     * @param activity   上下文
     */
    private void init(BridgeHost webView, String url, String pageId, String callbackId, String jsonData, Activity activity, OperationListener l) {
        Log.d("BaseOperation", "preDisposeData   callbackId=" + callbackId + " || jsonData=" + jsonData);
        view = webView;
        mUrl = url;
        this.pageId = pageId;
        this.callbackId = callbackId;
        this.mActivity = activity;
        this.listener = l;
        this.jsonData = jsonData;
        // parseData can throw the sa IllegalArgumentException, which leaves start before onStarted
        // or execute runs.
        this.data = parseData(jsonData);

    }


    protected void callbackSuccess(JSONObject dataJson) {
        // Success also uses errorCode "1", so callers must tell outcomes apart by the success
        // field.
        CallbackDispatcher.getInstance().sendCallback(view, pageId, callbackId, buildResult(true, "", "1", dataJson));
    }

    protected void callbackSuccessCode(String str, String errorCode, JSONObject dataJson) {
        CallbackDispatcher.getInstance().sendCallback(view, pageId, callbackId, buildResult(true, str, errorCode, dataJson));
    }

    /**
     * 处理
     *
     * @param webView  webView
     * @param pageId   页面id
     * @param callbackId  回传id
     * @param jsonData 数据，json格式
     * @param mActivity 上下文
     * @param l         监听
     * @param startData 数据
     */
    public void start(BridgeHost webView, String url, String pageId,  String callbackId,  String jsonData,  Activity mActivity,  OperationListener l, Object startData) {
        init(webView, url, pageId, callbackId, jsonData, mActivity, l);
        // Runs after init, so subclasses can read all stored fields. startData reaches subclasses
        // only here.
        onStarted(startData);
        execute(data);
    }


    /**
     * 处理完参数后
     */
    protected abstract void execute(Data data);

    /**
     * 处理开始时，子类方法回调
     */
    protected void onStarted(Object obj) {

    }

    protected void callbackFail(String msg) {
        CallbackDispatcher.getInstance().sendCallback(view, pageId, callbackId, buildResult(false, msg, "1", null));
    }

    protected void callbackFailCode(int code, String msg) {
        // The int code is sent as a string, for example 40101 becomes "40101".
        CallbackDispatcher.getInstance().sendCallback(view, pageId, callbackId, buildResult(false, msg, "" + code, null));
    }


    /**
     * 将json数据转成需要的参数
     *
     * @param jsonString json数据
     * @return 返回需要的参数
     * @throws com.dornemex.xuntong.lightapp.runtime.sa.IllegalArgumentException
     */
    protected Data parseData(String jsonString) throws com.dornemex.xuntong.lightapp.runtime.sa.IllegalArgumentException {

        //获取类型参数，用于转换后的实体类
        Type superType = getClass().getGenericSuperclass();
        // Only the direct superclass is inspected. A class extending a concrete subclass sees a
        // plain Class here, so nothing is parsed and the current data field is returned.
        if (superType instanceof ParameterizedType) {
            Type[] actual = ((ParameterizedType) superType).getActualTypeArguments();
            //有参数类型且有数据时才解析
            if (actual != null && actual.length > 0 && !TextUtils.isEmpty(jsonString)) {
                //参数为接口，不解析
                if (Class.class.isInstance(actual[0]) && ((Class) actual[0]).isInterface()) {
                    // Gson can't build an interface type, so interface type arguments give null.
                    return null;
                }

                try {
                    // The parse result is assigned to the field as well as returned.
                    data = (Data) GsonHolder.getNullSerializingGson().fromJson(jsonString, actual[0]);
                } catch (JsonSyntaxException e) {
                    throw new com.dornemex.xuntong.lightapp.runtime.sa.IllegalArgumentException(e.getMessage());
                } catch (JsonIOException e) {
                    throw new com.dornemex.xuntong.lightapp.runtime.sa.IllegalArgumentException(e.getMessage());
                } catch (Throwable e) {
                    // Every other Throwable, including Errors, is wrapped the same way, so start
                    // callers see one exception type.
                    throw new com.dornemex.xuntong.lightapp.runtime.sa.IllegalArgumentException(e.getMessage());
                }
            }
        }
        return data;
    }


}
