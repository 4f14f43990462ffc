package com.galvonex.utils.mail;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decode an "Q" encoded ASCII string into a sequence of bytes.
 */
public class QEncodedInputStream extends QuotedPrintableInputStream {
    /**
     * Wrap the input stream.
     */
    public QEncodedInputStream(InputStream is) {
        super(is);
    }

    /**
     * Read a byte from the stream.
     */
    public int read() throws IOException {
        int c = in.read();

        // '_' becomes a space and "=xx" becomes one byte. Unlike the parent, an invalid escape
        // raises IOException instead of passing '=' through.
        if (c == '_')
            c = ' ';
        else if (c == '=') {
            hexBuffer[0] = (byte) in.read();
            hexBuffer[1] = (byte) in.read();
            try {
                c = AsciiBytes.parseIntRadix(hexBuffer, 0, 2, 16);
            } catch (NumberFormatException e) {
                throw new IOException("Error in QP stream "+ e.getMessage()); // Bad Hex Value
            }
        }

        return c;
    }

}
