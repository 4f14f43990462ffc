/*
 * A one-method contract: implementers answer whether interception should happen.
 */
package com.galvonex.web.callback;

public interface WebInterceptor {
    boolean shouldIntercept();
}
