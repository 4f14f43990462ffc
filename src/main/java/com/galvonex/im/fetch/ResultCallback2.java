/*
 * Generic single-method callback that receives one result value.
 */
package com.galvonex.im.fetch;

public interface ResultCallback2<T>{

    void onResult(T obj);
}
