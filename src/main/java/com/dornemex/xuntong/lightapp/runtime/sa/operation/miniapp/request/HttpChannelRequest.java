/*
 * HTTP request for a channel call that does no decoding of the body. parse wraps the status code,
 * the response headers and the raw body text in a ChannelResponse. The request sends mHeader as
 * its custom headers.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation.miniapp.request;

import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.AbstractCleanRequest;

import java.util.Map;

public class HttpChannelRequest extends AbstractCleanRequest<ChannelResponse> {

    public HttpChannelRequest(int method, String requestURL, Response.ResponseCallback<ChannelResponse> callback) {
        super(method, requestURL, callback );
    }

    @Override
    protected ChannelResponse parse(String rawResult) throws ParseException {
        ChannelResponse response = new ChannelResponse ();
        // statusCode and resHeader are fields inherited from AbstractCleanRequest.
        response.setStatusCode(statusCode);
        response.setHeader(resHeader);
        response.setResult(rawResult);
        return response;
    }

    @Override
    public Map<String, String> customHeader() {
        return mHeader;
    }

}
