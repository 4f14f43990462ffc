package io.adaptivecards.renderer.http;

/**
 * Stand-in for the Adaptive Cards loader result (io.adaptivecards:adaptivecards-android): what an
 * online image loader fetched.
 */
public class HttpRequestResult<T> {
    private final T result;

    public HttpRequestResult(T result) {
        this.result = result;
    }

    public T getResult() {
        return result;
    }
}
