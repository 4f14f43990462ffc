package com.galvonex.networksdk.network;

import com.galvonex.networksdk.NetworkConfig;

import se.akerfeldt.okhttp.signpost.OkHttpOAuthConsumer;

/**
 * The OAuth 1 consumer that signs the legacy client's requests: the app's consumer key and secret
 * from NetworkConfig; the user's token and secret are set after login (setTokenWithSecret).
 */
public class HttpOAuthConsumer extends OkHttpOAuthConsumer {

    public HttpOAuthConsumer() {
        super(NetworkConfig.getInstance().consumerKey(), NetworkConfig.getInstance().consumerSecret());
    }
}
