/*
 * Turns a colon-separated bridge string into a Uri, taking scheme, path and authority from the
 * first three parts and an optional query from the fourth.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.utils;

import android.net.Uri;

public class BridgeUriParser {


    public static Uri parseBridgeUri(String bridgeUri){
        // For s:p:a:q%20x the parts give scheme s, path p, authority xunTongBridge:a and query "q
        // x"; fewer than three parts returns null.
        String[] components = bridgeUri.split(":");
        if (components.length < 3) {
            return null;
        }
        String scheme = components[0];
        String path = components[1];
        String authority = components[2];
        String query = null;
        if (components.length > 3) {
            query = Uri.decode(components[3]);
        }
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(scheme)
                .encodedAuthority("xunTongBridge" + ":" + authority)
                .path(path)
                .query(query);
        return builder.build();
    }
}
