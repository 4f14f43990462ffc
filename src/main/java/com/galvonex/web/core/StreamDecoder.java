/*
 * Lets loaders build a caller-chosen response type from a stream and attach headers to it.
 */
package com.galvonex.web.core;

import java.io.InputStream;
import java.util.Map;

public interface StreamDecoder<WRR> {
    WRR decode(String mimeType, String encoding, InputStream stream);
    void applyHeaders(WRR webResponse, Map<String, String> headers);
}
