/*
 * Contract for opening a call route from its URL, callback id and extras.
 */
package com.galvonex.router.action;

import android.content.Context;
import android.os.Bundle;

public interface CallHandler {
    void open(Context context, String url, String callbackId, Bundle data);
}
