package com.galvonex.networksdk.request;

import com.galvonex.networksdk.network.Response;

/**
 * A plain GET of a full URL; the envelope's data is handed back as text.
 */
public class GeneralGETRequest extends Request<String> {

    public GeneralGETRequest(String url, Response.ResponseCallback<String> listener) {
        super(0, url, listener);
    }

    @Override
    protected String parse(String response) {
        return response;
    }
}
