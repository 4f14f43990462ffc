package com.galvonex.blueprinter.sdk;

/**
 * Where print blocks send their ESC/POS bytes (a printer channel or any {@link ByteSink}).
 */
public interface PrinterConnection {

    /**
     * Returns whether the bytes were written.
     */
    boolean write(byte[] bytes);
}
