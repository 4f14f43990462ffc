package com.galvonex.blueprinter.sdk;

public interface ByteSink {

    /**
     * Returns whether the bytes were written.
     */
    public boolean write(byte[] bytes);

}
