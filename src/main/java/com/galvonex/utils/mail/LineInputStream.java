/*
 * Reads lines by widening each byte to a char. A line ends at \n, \r, \r\n or \r\r\n, and the
 * terminator is left out. The char buffer is kept and reused across calls.
 */
package com.galvonex.utils.mail;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;

/**
 * This class models an InputStream that can read lines of text.
 */
public class LineInputStream extends FilterInputStream {
    private char lineBuffer[] = null;

    /**
     * Construct a LineInputStream from the specified InputStream
     */
    public LineInputStream(InputStream in) {
        super(in);
    }

    /**
     * Read a line of text.
     * 
     * @return the Line, without the CRLF at the end.
     */
    public String readLine() throws IOException {
        InputStream in = this.in;
        char buf[];

        if ((buf = lineBuffer) == null) {
            buf = lineBuffer = new char[128];
        }

        int room = buf.length;
        int offset = 0;
        int c;

        loop: while (true) {
            switch (c = in.read()) {
            case -1:
            case '\n':
                break loop;

            case '\r':
                int c2 = in.read();
                if (c2 == '\r') // discard extra CR
                    c2 = in.read();
                if (c2 != '\n' && c2 != -1) {
                    if (!(in instanceof PushbackInputStream)) {
                        // A byte read past a lone \r is pushed back, so the wrapped stream is
                        // swapped for a PushbackInputStream once and stays swapped for later
                        // reads.
                        this.in = in = new PushbackInputStream(in);
                    }
                    ((PushbackInputStream) in).unread(c2);
                }
                break loop;

            default:
                if (--room < 0) {
                    // The buffer grows by 128: at offset 128 the new buffer holds 256 and room
                    // becomes 127, because the char written next takes one slot.
                    buf = new char[offset + 128];
                    room = buf.length - offset - 1;
                    System.arraycopy(lineBuffer, 0, buf, 0, offset);
                    lineBuffer = buf;
                }
                buf[offset++] = (char) c;
                break;
            }
        }
        // Returns null only at end of stream with no chars read; an empty line ending in \n
        // returns "".
        if ((c == -1) && (offset == 0)) {
            return null;
        }
        return String.copyValueOf(buf, 0, offset);
    }
}
