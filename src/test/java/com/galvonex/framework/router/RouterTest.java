/*
 * Registers a RouteHandler for person/select URLs and checks three things about Router. A matching
 * URL reaches that handler with its extras and a callback key, and a result delivered under that
 * key reaches the navigate callback only once. An unmatched URL makes navigate return false and
 * report the failure to its callback.
 */
package com.galvonex.framework.router;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RouterTest {

    @Test
    public void aRouteOpensThroughItsHandlerAndThePageAnswersTheCallerByCallbackKey() {
        final List<String> opened = new ArrayList<>();
        // A one-element array lets the anonymous handler store the callback key, which the test
        // uses later.
        final String[] key = new String[1];
        Router.registerHandler(new RouteHandler() {
            @Override
            public boolean supportUrl(String url) {
                // The handler matches by prefix, so a URL that adds the query ?single=1 still
                // matches.
                return url.startsWith("cloudhub://person/select");
            }

            @Override
            public void execRoute(Context context, String url, int flags, Bundle bundle, String callbackKey) {
                opened.add(url + " max=" + bundle.getInt("max"));
                key[0] = callbackKey;
            }
        });
        final List<String> results = new ArrayList<>();
        Bundle extras = new Bundle();
        extras.putInt("max", 3);
        Context app = RuntimeEnvironment.getApplication();

        assertTrue(Router.build(app, "cloudhub://person/select?single=1").withExtras(extras)
                .navigate(new RouterResultCallback<String>() {
                    @Override
                    public void onResult(boolean success, String result) {
                        results.add(success + " " + result);
                    }
                }));
        assertEquals("[cloudhub://person/select?single=1 max=3]", opened.toString());

        // The second delivery under the same key adds nothing to results.
        Router.deliverCallback(true, key[0], "u1,u2");
        Router.deliverCallback(true, key[0], "again");   // a result is delivered once
        assertEquals("[true u1,u2]", results.toString());

        assertFalse(Router.build(app, "cloudhub://nowhere").navigate(new RouterCallback() {
            @Override
            public void onRouteResult(boolean success, Object result) {
                results.add(success + " " + result);
            }
        }));
        // The failure is the second entry, after the earlier result, and its message names the
        // path that had no route.
        assertEquals("false No route item for path:cloudhub://nowhere", results.get(1));
    }
}
