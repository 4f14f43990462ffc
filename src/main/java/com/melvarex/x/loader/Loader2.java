/*
 * Keyed loader contract: it is configured from a CollectConfig and then handed lists of items with
 * metadata.
 */
package com.melvarex.x.loader;

import com.melvarex.x.collect2.CollectConfig;

import java.util.List;

public interface Loader2<T, M> {

    String getKey();

    void setListener(CollectConfig config);

    void deliver(List<T> items, M meta);

}
