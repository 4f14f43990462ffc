/*
 * Carries a collecter's gathered list and value in volatile fields, visible across threads.
 */
package com.melvarex.x.collect2;

import java.util.List;

public class CollectResult<T,M> {
    public volatile List<T> list;
    public volatile M value;
}
