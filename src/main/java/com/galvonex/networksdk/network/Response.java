package com.galvonex.networksdk.network;

import com.galvonex.networksdk.exception.NetworkException;

import java.io.Serializable;

/**
 * 网络请求的结果: either the parsed result or the error.
 *
 * @param <T> 结果类型
 */
public class Response<T> implements Serializable {

    private T result;
    private final NetworkException error;

    private Response(T result, NetworkException error) {
        this.result = result;
        this.error = error;
    }

    public static <T> Response<T> success(T result) {
        return new Response<>(result, null);
    }

    public static <T> Response<T> error(NetworkException error) {
        return new Response<>(null, error);
    }

    public boolean isSuccess() {
        return error == null;
    }

    public T getResult() {
        return result;
    }

    public void setResult(T result) {
        this.result = result;
    }

    public NetworkException getError() {
        return error;
    }

    /**
     * 结果回调. The request hands its outcome to onSuccess(tag, result) / onError(tag, error);
     * subclasses override onSuccess(result) and one of onFail / onError / onFailure, and may drop
     * the outcome through isCanceled() or drop errors through shouldIgnoreError().
     */
    public abstract static class ResponseCallback<T> {

        public void onSuccess(Object tag, T result) {
            if (!isCanceled()) {
                onSuccess(result);
            }
        }

        public void onError(Object tag, NetworkException error) {
            if (!isCanceled() && !shouldIgnoreError()) {
                onFail(error);
            }
        }

        protected abstract void onSuccess(T result);

        protected void onFail(NetworkException error) {
            onError(error);
        }

        protected void onError(NetworkException error) {
            onFailure(error);
        }

        protected void onFailure(NetworkException error) {
        }

        protected boolean isCanceled() {
            return false;
        }

        protected boolean shouldIgnoreError() {
            return false;
        }
    }

    /** Other names the requests and their callers give the callback. */
    public abstract static class Listener<T> extends ResponseCallback<T> {
    }

    public abstract static class Callback<T> extends ResponseCallback<T> {
    }

    public abstract static class DataCallback<T> extends ResponseCallback<T> {
    }
}
