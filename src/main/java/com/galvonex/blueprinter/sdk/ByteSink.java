/*
 * Byte output for printing that is also a PrinterConnection; write reports a boolean result.
 */
package com.galvonex.blueprinter.sdk;

public interface ByteSink extends PrinterConnection {

    public boolean write(byte[] bytes);

}
