package com.galvonex.networksdk.network;

import java.io.IOException;
import java.io.InputStream;

/**
 * An upload source that has a file name and opens a fresh stream on each call.
 */
public interface INamedInputStream {

    String getName();

    InputStream createInputStream() throws IOException;
}
