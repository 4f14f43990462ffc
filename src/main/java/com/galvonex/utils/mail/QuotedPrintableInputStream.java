package com.galvonex.utils.mail;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;

/**
 * This class implements a QuotedPrintable input stream decoder.
 */
public class QuotedPrintableInputStream extends FilterInputStream {
    /**
     * Temp used to hold hex digits when decoding "=xx" escapes.
     */
    protected byte hexBuffer[];



    /**
     * Any spaces immediately before a CRLF are dropped, so any spaces
     * still to be returned are accumulated here.
     */
    protected int spaces;



    /**
     *
     * Construct a QuotedPrintableInputStream from the specified input stream
     */
    public QuotedPrintableInputStream(InputStream in) {
        // Pushback capacity 2 is required because an invalid escape unreads both hex bytes at
        // once.
        super(new PushbackInputStream(in, 2));

        this.hexBuffer = new byte[2];
        spaces = 0;
    }


    /**
     * Return an estimate of the number of bytes remaining in the input stream.
     */
    public int available() throws IOException {
        return in.available();
    }

    /**
     * QuotedPrintableInputStreams don't support mark/reset.
     */
    public boolean markSupported() {
        return false;
    }

    /**
     * Read the next byte and unescape the data. Return -1 for EOF.
     */
    public int read() throws IOException {
        // Spaces counted by an earlier call are returned one per call before any new input is
        // read.
        if (spaces > 0) {
            spaces--;
            return ' ';
        }
        int c = in.read();

        // A run of spaces followed by CR, LF or end of stream is dropped, and that terminator is
        // returned. Otherwise the first space is returned now and the rest are queued: "a   b"
        // yields one space now with spaces = 2.
        if (c == ' ') {
            while ((c = in.read()) == ' ') // count spaces
                spaces++; // count spaces
            if (c == '\r' || c == '\n' || c == -1) { // ignore spaces before
                                                        // newline
                spaces = 0; // these don't count
            } else {
                ((PushbackInputStream) in).unread(c); // nothing special
                                                        // going on
                c = ' '; // return this space.
            }

        } else if (c == '=') { // QP escape
            c = in.read();
            // "=" at a line end is a soft break: it and the line ending are removed and reading
            // goes on. Consecutive soft breaks recurse.
            if (c == '\n') { // soft line break
                return read();
            } else if (c == '\r') { // more soft line break
                c = in.read();
                if (c != '\n') {
                    ((PushbackInputStream) in).unread(c);
                }
                return read();
            } else if (c == -1) { // premature EOF
                return -1;
            } else {
                hexBuffer[0] = (byte) c;
                hexBuffer[1] = (byte) in.read();
                try {
                    c = AsciiBytes.parseIntRadix(hexBuffer, 0, 2, 16);
                } catch (NumberFormatException e) {
                    // not a valid escape: push the digits back and return the '=' itself
                    ((PushbackInputStream) in).unread(hexBuffer);
                    c = '=';
                }
            }
        }
        return c;
    }

    /**
     * Fill "len" bytes from "buf" starting at "from". Returns -1 on EOF,
     * otherwise returns the length read.
     * 
     * @exception IOException
     *                for I/O errors
     */
    public int read(byte buf[], int from, int len) throws IOException {
        int count = 0;
        while (count < len) {
            int c = read();
            if (c != -1) {
                buf[from + count++] = (byte) c;
            } else {
                // Returns -1 only when end of stream comes before any byte. A partial fill returns
                // the count read.
                if (count == 0) {
                    count = -1;
                }
                break;
            }
        }
        return count;
    }
}
