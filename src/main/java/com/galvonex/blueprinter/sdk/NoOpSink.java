/*
 * Discards every write and returns false; it is BlueprintPrinter's default sink.
 */
package com.galvonex.blueprinter.sdk;

public class NoOpSink implements ByteSink {

    @Override
    public boolean write(byte[] bytes) {
        return false;
    }

}
