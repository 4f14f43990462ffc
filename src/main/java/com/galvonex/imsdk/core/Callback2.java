/*
 * Declares a generic single-method callback that receives one result of type T.
 */
package com.galvonex.imsdk.core;

public interface Callback2<T> {

    void onResult(T t);

}
