/*
 * Decides whether a collecter's gathered list and value pass.
 */
package com.melvarex.x.collect2;

import java.util.List;

public interface CollectFilter<T,M> {
    boolean accept(List<T> list, M value);
}
