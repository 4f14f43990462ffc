/*
 * Reads a whole byte stream into a String, copying characters through a fixed-size buffer until
 * the reader reports end of stream.
 */
package com.galvonex.navigatorlib.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;

public class StreamUtils {

    public static final void copy(Reader from, Writer to, int bufferSize) throws IOException {
        // bufferSize must not be negative, or the array allocation throws.
        char[] tmp = new char[bufferSize];
        while (true) {
            int dataLen = from.read(tmp);
            if (dataLen == -1) {
                break;
            }
            to.write(tmp, 0, dataLen);
        }
    }

    public static final String readStream(InputStream is) throws IOException {
        StringWriter sw = null;
        try {
            InputStreamReader isr = null;
            int len = is.available();

            // available() is only a hint and may be 0; in that case 16 is used as the writer's
            // starting capacity.
            if (len <= 0) {
                len = 16;
            }

            sw = new StringWriter(len);
            // Decodes with the platform default charset and leaves the input stream open for the
            // caller to close.
            isr = new InputStreamReader(is);
            copy(isr, sw, 1024);
            return sw.toString();
        } finally {
            if (sw != null) {
                try {
                    sw.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
