package com.galvonex.networksdk.network;

import com.galvonex.networksdk.NetworkConfig;

import java.io.IOException;
import java.util.Date;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Reads the headers every server answer carries: the server's Date keeps
 * NetworkConfig.getServerTime() in step with the server clock. Answers from the cache are skipped.
 */
public class CommonHeaderInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        Date serverDate = response.headers().getDate("Date");
        if (serverDate != null && response.cacheResponse() == null) {
            NetworkConfig.getInstance().setServerTime(serverDate.getTime());
        }
        return response;
    }
}
