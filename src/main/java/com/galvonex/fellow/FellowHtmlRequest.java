/*
 * Fetches a URL and delivers only its Etag response header, not the page body, to the callback. A
 * null response or any status other than 200 becomes a NetworkException error.
 */
package com.galvonex.fellow;

import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.RawResponse;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.Request;

import java.util.Map;

public class FellowHtmlRequest extends Request<String> {

    private final String KEY_ETAG = "Etag";

    public FellowHtmlRequest(String url, Response.ResponseCallback<String> responseCallback) {
        super(0, url, responseCallback);
    }

    @Override
    protected String parse(String body) throws ParseException {
        // Returns the body unchanged; parseNetworkResponse builds the delivered result without
        // calling this.
        return body;
    }

    @Override
    public Response<String> parseNetworkResponse(RawResponse response) {
        if (response == null || response.getStatusCode() != 200) {
            return Response.error(new NetworkException());
        } else {
            Map<String, String> headers = response.getHeaders();
            // The lookup needs the key spelled exactly as "Etag". A missing header still counts as
            // success and yields an empty string.
            if (headers.containsKey(KEY_ETAG)) {
                return Response.success(headers.get(KEY_ETAG));
            } else {
                return Response.success("");
            }
        }
    }
}
