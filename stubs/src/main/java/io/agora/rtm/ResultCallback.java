package io.agora.rtm;

/**
 * Stand-in for Agora RTM's result callback.
 */
public interface ResultCallback<T> {
    void onSuccess(T responseInfo);

    void onFailure(ErrorInfo errorInfo);
}
