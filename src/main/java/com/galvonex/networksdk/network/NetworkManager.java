/*
 * Tracks each in-flight request by its requestId in two concurrent maps, calls and requests, so
 * cancelRequest can reach both the OkHttp Call and the Request; finish removes both entries before
 * a result is delivered. newCall builds the OkHttp request with user agent and language, signs it
 * when a token is set, and picks a client for the request's timeout. Each path turns its outcome
 * into a Response through parse or toNetworkException, and deliver posts it to the main thread.
 * The other-named send, sync, Rx and cancel methods only forward to enqueue, performRequest,
 * rxRequest or cancelRequest.
 */
package com.galvonex.networksdk.network;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.galvonex.networksdk.NetworkConfig;
import com.galvonex.networksdk.exception.CanceledException;
import com.galvonex.networksdk.exception.ConnectionException;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.exception.TimeoutException;
import com.galvonex.networksdk.okhttp.OkHttpUtil;
import com.galvonex.networksdk.request.Request;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;

/**
 * 网络请求入口. Sends a Request over OkHttp (OkHttpUtil's client, with the timeout of the request's
 * TimeMaster) and hands the parsed Response back: enqueue runs it in the background and delivers
 * to the request's callback on the main thread, performRequest blocks and returns it, rxRequest
 * gives it as an Observable. Requests are signed with the OAuth token once setTokenWithSecret has
 * given one.
 */
public class NetworkManager {
    private static final String TAG = "NetworkManager";
    /**
     * Volatile for the double-checked locking in getInstance, so another thread never sees a
     * half-built instance.
     */
    private static volatile NetworkManager instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Concurrent maps because OkHttp callbacks remove entries on their threads while callers add
     * and cancel on theirs. A second request with the same id replaces the first one's entries,
     * and whichever finishes first removes them.
     */
    private final Map<String, Call> calls = new ConcurrentHashMap<>();
    private final Map<String, Request<?>> requests = new ConcurrentHashMap<>();
    /**
     * An EnumMap is not thread-safe, which is why client() is synchronized.
     */
    private final Map<Request.TimeMaster, OkHttpClient> clients = new EnumMap<>(Request.TimeMaster.class);
    private final HttpOAuthConsumer oauthConsumer = new HttpOAuthConsumer();
    /**
     * When null, newCall falls back to NetworkConfig's user agent and to the default locale's
     * language tag.
     */
    private String userAgent;
    private String language;

    private NetworkManager() {
    }

    public static NetworkManager getInstance() {
        if (instance == null) {
            synchronized (NetworkManager.class) {
                if (instance == null) {
                    instance = new NetworkManager();
                }
            }
        }
        return instance;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setHost(String host) {
        NetworkConfig.getInstance().setApiHost(host);
    }

    public void setTokenWithSecret(String token, String tokenSecret) {
        oauthConsumer.setTokenWithSecret(token, tokenSecret);
    }

    /**
     * Sends the request in the background; the result reaches its callback on the main thread.
     *
     * @return the request id, for cancelRequest
     */
    public <T> String enqueue(final Request<T> request) {
        final String requestId = request.requestId();
        final Call call;
        try {
            call = newCall(request);
        } catch (Exception e) {
            deliver(request, Response.<T>error(new NetworkException(e)));
            return requestId;
        }
        calls.put(requestId, call);
        requests.put(requestId, request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                // Entries are removed before delivery, so a cancel made after the callback runs
                // finds nothing.
                finish(requestId);
                deliver(request, Response.<T>error(toNetworkException(c, e)));
            }

            @Override
            public void onResponse(Call c, okhttp3.Response response) {
                finish(requestId);
                deliver(request, parse(request, response));
            }
        });
        return requestId;
    }

    public <T> String send(Request<T> request) {
        return enqueue(request);
    }

    public <T> String sendRequest(Request<T> request) {
        return enqueue(request);
    }

    public <T> String execute(Request<T> request) {
        return enqueue(request);
    }

    public <T> String sendAsync(Request<T> request) {
        return enqueue(request);
    }

    public <T> String submit(Request<T> request) {
        return enqueue(request);
    }

    public <T> String addRequest(Request<T> request) {
        return enqueue(request);
    }

    public <T> String enqueueRequest(Request<T> request) {
        return enqueue(request);
    }

    public <T> String sendAsyncRequest(Request<T> request) {
        return enqueue(request);
    }

    /**
     * The forms the IM and home screens call with a leading flag (always true there); the request
     * is sent like enqueue(request).
     */
    public <T> String enqueue(boolean flag, Request<T> request) {
        return enqueue(request);
    }

    public <T> String submit(boolean flag, Request<T> request) {
        return enqueue(request);
    }

    public <T> String sendWithFlag(boolean flag, Request<T> request) {
        return enqueue(request);
    }

    public <T> String submitAsync(boolean flag, Request<T> request) {
        return enqueue(request);
    }

    /**
     * Sends the request on the calling thread and returns its result; the callback is not called.
     */
    public <T> Response<T> performRequest(Request<T> request) {
        final String requestId = request.requestId();
        Call call = null;
        try {
            call = newCall(request);
            // Stored so that cancelRequest from another thread can cancel the blocking call; the
            // Request itself is not stored, so its cancel() is not called.
            calls.put(requestId, call);
            return parse(request, call.execute());
        } catch (IOException e) {
            // call is null here when newCall itself threw, and such a failure then counts as a
            // connection or timeout failure rather than a cancel.
            return Response.error(toNetworkException(call, e));
        } catch (Exception e) {
            // Any other exception, such as a runtime one from parsing, becomes a NetworkException
            // with code -1.
            return Response.error(new NetworkException(e));
        } finally {
            finish(requestId);
        }
    }

    public <T> Response<T> executeSync(Request<T> request) {
        return performRequest(request);
    }

    public <T> Response<T> sendSync(Request<T> request) {
        return performRequest(request);
    }

    public <T> Response<T> performRequestSync(Request<T> request) {
        return performRequest(request);
    }

    public <T> Response<T> performSync(Request<T> request) {
        return performRequest(request);
    }

    public <T> Response<T> submitSync(Request<T> request) {
        return performRequest(request);
    }

    /**
     * The result as an Observable; the request runs on the io scheduler when subscribed.
     */
    public <T> Observable<Response<T>> rxRequest(final Request<T> request) {
        // fromCallable defers the work, so nothing is sent until subscription and each subscriber
        // sends its own request; failures that performRequest catches come back as an error
        // Response, not through onError.
        return Observable.fromCallable(new Callable<Response<T>>() {
            @Override
            public Response<T> call() {
                return performRequest(request);
            }
        }).subscribeOn(Schedulers.io());
    }

    public <T> Observable<Response<T>> observe(Request<T> request) {
        return rxRequest(request);
    }

    public <T> Observable<Response<T>> toObservable(Request<T> request) {
        return rxRequest(request);
    }

    public <T> Observable<Response<T>> executeRx(Request<T> request) {
        return rxRequest(request);
    }

    /**
     * Cancels a running request; an enqueued one delivers a CanceledException to its callback.
     */
    public void cancelRequest(String requestId) {
        if (requestId == null) {
            return;
        }
        Request<?> request = requests.get(requestId);
        if (request != null) {
            request.cancel();
        }
        Call call = calls.get(requestId);
        if (call != null) {
            // Cancelling the Call makes an enqueued request fail with an IOException while
            // isCanceled is true, which toNetworkException turns into a CanceledException.
            call.cancel();
        }
    }

    public void cancel(String requestId) {
        cancelRequest(requestId);
    }

    public static void logResponse(Request<?> request, Response<?> response) {
        if (response.isSuccess()) {
            Log.i(TAG, request.getUrl() + " success");
        } else {
            // Expects a failed Response to carry a non-null error.
            Log.w(TAG, request.getUrl() + " failed: " + response.getError().getErrorCode() + " " + response.getError().getErrorMessage());
        }
    }

    public static void handleResponse(Request<?> request, Response<?> response) {
        logResponse(request, response);
    }

    public static void checkResponse(Request<?> request, Response<?> response, boolean log) {
        if (log) {
            logResponse(request, response);
        }
    }

    private Call newCall(Request<?> request) throws Exception {
        String agent = userAgent != null ? userAgent : NetworkConfig.getInstance().getUserAgent();
        // Example: with no language set and a default locale of Chinese (China), this gives zh-CN.
        String lang = language != null ? language : Locale.getDefault().toLanguageTag();
        okhttp3.Request okRequest = OkHttpUtil.buildRequest(request, agent, lang);
        // Signs only once a non-empty token is set; unwrap returns the signed OkHttp request from
        // signpost's wrapper.
        if (!TextUtils.isEmpty(oauthConsumer.getToken())) {
            okRequest = (okhttp3.Request) oauthConsumer.sign(okRequest).unwrap();
        }
        return client(request.getTimeMaster()).newCall(okRequest);
    }

    private synchronized OkHttpClient client(Request.TimeMaster timeMaster) {
        OkHttpClient client = clients.get(timeMaster);
        if (client == null) {
            int seconds = timeMaster.getValue();
            // Built from the shared client with newBuilder, so all of these clients share its
            // connection pool and dispatcher; a value of 30 gives 30-second connect, read and
            // write timeouts.
            client = OkHttpUtil.getClient().newBuilder()
                    .connectTimeout(seconds, TimeUnit.SECONDS)
                    .readTimeout(seconds, TimeUnit.SECONDS)
                    .writeTimeout(seconds, TimeUnit.SECONDS)
                    .build();
            clients.put(timeMaster, client);
        }
        return client;
    }

    private static <T> Response<T> parse(Request<T> request, okhttp3.Response response) {
        RawResponse raw = new RawResponse(response);
        try {
            Response<T> result = request.parseNetworkResponse(raw);
            // A parser that returns null yields a generic NetworkException, with code -1 and the
            // default message.
            return result != null ? result : Response.<T>error(new NetworkException());
        } finally {
            // Closed in finally, whether parsing returns or throws.
            raw.close();
        }
    }

    private static NetworkException toNetworkException(Call call, IOException e) {
        // Checked first because a cancelled call can fail with any IOException, a timeout
        // included; a null call is never treated as cancelled.
        if (call != null && call.isCanceled()) {
            return new CanceledException(e);
        }
        if (e instanceof SocketTimeoutException) {
            return new TimeoutException(e);
        }
        // Every other IOException, such as an unknown host or a refused connection, counts as a
        // connection failure.
        return new ConnectionException(e);
    }

    private void finish(String requestId) {
        calls.remove(requestId);
        requests.remove(requestId);
    }

    private <T> void deliver(final Request<T> request, final Response<T> response) {
        // Posting to the main looper runs callbacks on the UI thread in posting order, even when
        // the result was built on the caller's own thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (response.isSuccess()) {
                    request.deliverResponse(response.getResult());
                } else {
                    request.deliverError(response.getError());
                }
            }
        });
    }
}
