/*
 * Generic single-method consumer: accept receives one value of type T.
 */
package com.melvenix.android.base;

public interface Callback<T> {
    void accept(T value);
}
