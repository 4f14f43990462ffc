/*
 * Renders a Bundle as a brace-wrapped list of key=value; entries, e.g. {a=1; b=x; }, in keySet
 * order.
 */
package com.galvonex.imsdk.mars.util;

import android.os.Bundle;

import java.util.Set;

public class BundleFormatter {
    public static String format(Bundle bundle) {
        StringBuilder object = new StringBuilder("{");
        Set<String> keys = bundle.keySet();
        for (String key : keys) {
            Object value = bundle.get(key);
            if (value instanceof Bundle) {
                // A nested Bundle is formatted recursively and inlined without its key, e.g. {a=1;
                // {b=2; }}.
                object.append(format((Bundle) value));
                continue;
            }
            object.append(key);
            object.append("=");
            object.append(value);
            object.append("; ");

        }
        object.append("}");
        return object.toString();
    }
}
