/*
 * Receiver of a route's outcome: a success flag and a result object.
 */
package com.galvonex.framework.router;

public interface RouterCallback {
    void onRouteResult(boolean success, Object result);
}
