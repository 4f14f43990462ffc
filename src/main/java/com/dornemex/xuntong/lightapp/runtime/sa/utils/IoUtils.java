/*
 * Stream helpers: an InputStream is decoded through an InputStreamReader with the given charset
 * and copied in 4096-char chunks, for example into a StringBuilderWriter, while strings are
 * encoded through StringBytesCompat. Charsets.toCharset turns a null charset into the platform
 * default. Only closeQuietly closes anything; the copy methods leave their streams open.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.utils;

import org.apache.commons.io.Charsets;
import org.apache.commons.io.output.StringBuilderWriter;
import com.dornemex.xuntong.lightapp.runtime.sa.stream.StringBytesCompat;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.Charset;

public class IoUtils {
    public static final char DIR_SEPARATOR = File.separatorChar;
    public static final String LINE_SEPARATOR;

    static {
        // Printing a newline into an in-memory writer captures the exact separator PrintWriter
        // writes on this platform.
        StringBuilderWriter buf = new StringBuilderWriter(4);
        PrintWriter out = new PrintWriter(buf);
        out.println();
        LINE_SEPARATOR = buf.toString();
        out.close();
    }

    public static String readToString(final InputStream input, final Charset encoding) throws IOException {
        StringBuilderWriter sw = new StringBuilderWriter();
        copyStream(input, sw, encoding);
        return sw.toString();
    }

    public static void writeString(final String data, final OutputStream output, final Charset encoding) throws IOException {
        // Null data writes nothing.
        if (data != null) {
            output.write(StringBytesCompat.getBytes(data, Charsets.toCharset(encoding)));
        }
    }

    public static void copyStream(final InputStream input, final Writer output, final Charset encoding) throws IOException {
        InputStreamReader in = new InputStreamReader(input, Charsets.toCharset(encoding));
        copy(in, output);
    }

    public static void closeQuietly(final Closeable closeable) {
        // Null is ignored and an IOException from close is swallowed, so a call in a finally block
        // does not throw over an earlier error.
        try {
            if (null != closeable) {
                closeable.close();
            }
        } catch (final IOException ioe) {
        }
    }

    public static void closeQuietly(final InputStream input) {
        closeQuietly((Closeable) input);
    }

    public static void closeQuietly(final OutputStream output) {
        closeQuietly((Closeable) output);
    }

    public static int copy(final Reader input, final Writer output) throws IOException {
        long count = copyLarge(input, output);
        // A count above Integer.MAX_VALUE would overflow the int, so -1 is returned; copyLarge
        // gives the exact count.
        if (count > Integer.MAX_VALUE) {
            return -1;
        }
        return (int) count;
    }

    public static long copyLarge(final Reader input, final Writer output) throws IOException {
        return copyLarge(input, output, new char[4096]);
    }

    public static long copyLarge(final Reader input, final Writer output, final char[] buffer) throws IOException {
        long count = 0;
        int n = 0;

        // Loops until the reader reports end of stream with -1; a read of zero chars writes
        // nothing and loops again.
        while (-1 != (n = input.read(buffer))) {
            output.write(buffer, 0, n);
            count += n;
        }
        return count;
    }

}
