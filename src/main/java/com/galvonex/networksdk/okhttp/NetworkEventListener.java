/*
 * OkHttp EventListener that writes one log line per call-lifecycle event through Logger under the
 * NetworkEvent tag. The factory builds a fresh listener for each call, so requestId and startTime
 * belong to a single call. callStart records the start time and reads the request tag as
 * requestId; later events report milliseconds elapsed since then, with request and response events
 * naming the call by requestId and connection, DNS and TLS events by URL.
 */
package com.galvonex.networksdk.okhttp;

import com.galvonex.android.service.IRuntimeService;
import com.galvonex.android.service.base.ServiceLocator;
import com.galvonex.log.Logger;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;

import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.EventListener;
import okhttp3.Handshake;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

public class NetworkEventListener extends EventListener {

    /**
     * Read from the request tag in callStart and printed by the call, connection and body events.
     */
    private String requestId;
    /**
     * Epoch milliseconds at callStart; each later event logs the current time minus this value.
     */
    private long startTime;

    /**
     * A new listener per call keeps each call's requestId and startTime apart from calls running
     * at the same time.
     */
    public static Factory eventListenerFactory() {
        return new Factory() {
            @Override
            public EventListener create(Call call) {
                return new NetworkEventListener();
            }
        };
    }

    /**
     * Every event line passes through here, so the NetworkEvent tag is set in one place.
     */
    private void logEvent(String msg) {
        IRuntimeService runtimeService = (IRuntimeService) ServiceLocator.getInstance().getService("runtime");
        Logger.f("NetworkEvent", msg);
    }

    @Override
    public void callEnd(Call call) {
        super.callEnd(call);
        // Example: startTime 1000 and a call ending at 1250 logs useTime:250ms.
        logEvent(String.format("callEnd [requestId:%1$s] [useTime:%2$s]", requestId, (System.currentTimeMillis() - startTime) + "ms"));
    }

    @Override
    public void callFailed(Call call, IOException ioe) {
        super.callFailed(call, ioe);
        // Prints the exception's localized message, which appears as null for an exception created
        // without one.
        logEvent(String.format("callFailed [requestId:%1$s] [use:%2$s] ioe:%3$s", requestId, (System.currentTimeMillis() - startTime) + "ms", ioe.getLocalizedMessage()));
    }

    @Override
    public void callStart(Call call) {
        super.callStart(call);
        startTime = System.currentTimeMillis();
        // The tag must be a String, or the cast throws ClassCastException inside the callback.
        requestId = (String) call.request().tag();
        // startTime is printed as raw epoch milliseconds.
        logEvent(String.format("callStart [url:%1$s] [requestId:%2$s] [startTime:%3$s]", call.request().url().toString(), requestId, startTime + ""));
    }

    @Override
    public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol) {
        super.connectEnd(call, inetSocketAddress, proxy, protocol);
        // Connection and DNS lines carry the URL instead of requestId, so the URL is what ties
        // them to a call.
        logEvent(String.format("connectEnd [url:%1$s] [use:%2$s] [inetSocketAddress:%3$s] [proxy:%4$s]",
                call.request().url().toString(), (System.currentTimeMillis() - startTime) + "ms",
                inetSocketAddress.toString(), proxy.toString()));
    }

    @Override
    public void connectFailed(Call call,
                              InetSocketAddress inetSocketAddress,
                              Proxy proxy,
                              Protocol protocol,
                              IOException ioe) {
        super.connectFailed(call, inetSocketAddress, proxy, protocol, ioe);
        // A call may try more than one route, so this line can appear several times for one call.
        logEvent(String.format("connectFailed [url:%1$s] [use:%2$s] [inetSocketAddress:%3$s] [proxy:%4$s] ioe:%5$s",
                call.request().url().toString(), (System.currentTimeMillis() - startTime) + "ms",
                inetSocketAddress.toString(), proxy.toString(), ioe.getLocalizedMessage()));
    }

    @Override
    public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
        super.connectStart(call, inetSocketAddress, proxy);
        // Fields here have no brackets, as in secureConnectStart, unlike the other event lines.
        logEvent(String.format("connectStart url:%1$s use:%2$s inetSocketAddress:%3$s proxy:%4$s",
                call.request().url().toString(), (System.currentTimeMillis() - startTime) + "ms",
                inetSocketAddress.toString(), proxy.toString()));
    }

    @Override
    public void connectionAcquired(Call call, Connection connection) {
        super.connectionAcquired(call, connection);
        // Prints the connection's route, the same value connectionReleased prints, so the two
        // lines can be paired.
        logEvent(String.format("connectionAcquired [requestId:%1$s] [use:%2$s] [connection:%3$s]",
                requestId, (System.currentTimeMillis() - startTime) + "ms", connection.route().toString()));
    }

    @Override
    public void connectionReleased(Call call, Connection connection) {
        super.connectionReleased(call, connection);
        logEvent(String.format("connectionReleased [requestId:%1$s] [use:%2$s] [connection:%3$s]",
                requestId, (System.currentTimeMillis() - startTime) + "ms", connection.route().toString()));
    }

    @Override
    public void dnsEnd(Call call, String domainName, List<InetAddress> inetAddressList) {
        super.dnsEnd(call, domainName, inetAddressList);
        // Prints every resolved address; subtracting dnsStart's use from this one's gives the
        // lookup time, e.g. use:12ms then use:40ms means 28 ms.
        logEvent(String.format("dnsEnd [url:%1$s] [use:%2$s] [domainName:%3$s] [inetAddressList:%4$s]",
                call.request().url().toString(), (System.currentTimeMillis() - startTime) + "ms",
                domainName, inetAddressList.toString()));
    }

    @Override
    public void dnsStart(Call call, String domainName) {
        super.dnsStart(call, domainName);
        logEvent(String.format("dnsStart [url:%1$s] [use:%2$s] [domainName:%3$s]",
                call.request().url().toString(), (System.currentTimeMillis() - startTime) + "ms", domainName));
    }

    @Override
    public void requestBodyEnd(Call call, long byteCount) {
        super.requestBodyEnd(call, byteCount);
        // Subtracting requestBodyStart's use from this one's gives the upload time for byteCount
        // bytes.
        logEvent(String.format("requestBodyEnd [requestId:%1$s] [use:%2$s] [byteCount:%3$s]",
                requestId, (System.currentTimeMillis() - startTime) + "ms", byteCount + ""));
    }

    @Override
    public void requestBodyStart(Call call) {
        super.requestBodyStart(call);
        logEvent(String.format("requestBodyStart [requestId:%1$s] [use:%2$s]",
                requestId, (System.currentTimeMillis() - startTime) + "ms"));
    }

    @Override
    public void requestHeadersEnd(Call call, Request request) {
        super.requestHeadersEnd(call, request);
        // The request object is not logged, only requestId and elapsed time.
        logEvent(String.format("requestHeadersEnd [requestId:%1$s] [use:%2$s]",
                requestId, (System.currentTimeMillis() - startTime) + "ms"));
    }

    @Override
    public void requestHeadersStart(Call call) {
        super.requestHeadersStart(call);
        logEvent(String.format("requestHeadersStart [requestId:%1$s] [use:%2$s]",
                requestId, (System.currentTimeMillis() - startTime) + "ms"));
    }

    @Override
    public void responseBodyEnd(Call call, long byteCount) {
        super.responseBodyEnd(call, byteCount);
        // byteCount goes to %s as a long, which prints the same digits as the string concatenation
        // in requestBodyEnd.
        logEvent(String.format("responseBodyEnd [requestId:%1$s] [use:%2$s] [byteCount:%3$s]",
                requestId, (System.currentTimeMillis() - startTime) + "ms", byteCount));
    }

    @Override
    public void responseBodyStart(Call call) {
        super.responseBodyStart(call);
        logEvent(String.format("responseBodyStart [requestId:%1$s] [use:%2$s]",
                requestId, (System.currentTimeMillis() - startTime) + "ms"));
    }

    @Override
    public void responseHeadersEnd(Call call, Response response) {
        super.responseHeadersEnd(call, response);
        // The response, status code included, is not logged; only requestId and elapsed time.
        logEvent(String.format("responseHeadersEnd [requestId:%1$s] [use:%2$s]",
                requestId, (System.currentTimeMillis() - startTime) + "ms"));
    }

    @Override
    public void responseHeadersStart(Call call) {
        super.responseHeadersStart(call);
        logEvent(String.format("responseHeadersStart [requestId:%1$s] [use:%2$s]",
                requestId, (System.currentTimeMillis() - startTime) + "ms"));
    }


    @Override
    public void secureConnectEnd(Call call, Handshake handshake) {
        super.secureConnectEnd(call, handshake);
        // The handshake is not logged; this use minus secureConnectStart's use gives the TLS setup
        // time.
        logEvent(String.format("secureConnectEnd [url:%1$s] [use:%2$s]",
                call.request().url().toString(), (System.currentTimeMillis() - startTime) + "ms"));
    }

    @Override
    public void secureConnectStart(Call call) {
        super.secureConnectStart(call);
        // Only HTTPS connections reach the secure-connect events; plain HTTP skips both.
        logEvent(String.format("secureConnectStart url:%1$s use:%2$s",
                call.request().url().toString(), (System.currentTimeMillis() - startTime) + "ms"));
    }
}
