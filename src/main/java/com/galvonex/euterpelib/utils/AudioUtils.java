/*
 * Estimates an AMR file's length: the header picks the narrow- or wide-band table of frame sizes,
 * then the frames are walked one header byte at a time.
 */
package com.galvonex.euterpelib.utils;

import com.galvonex.euterpelib.util.IoUtils;

import org.apache.commons.io.IOUtils;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.InputStream;

public class AudioUtils {
    /** Payload bytes of one 20 ms AMR frame by frame type (narrow and wide band). */
    private static final int[] NB_FRAME = {12, 13, 15, 17, 19, 20, 26, 31, 5, 0, 0, 0, 0, 0, 0, 0};
    private static final int[] WB_FRAME = {17, 23, 32, 36, 40, 46, 50, 58, 60, 5, 0, 0, 0, 0, 0, 0};

    /** Length in seconds (rounded up) of an AMR file, counted from its frames; 0 if unreadable. */
    public static long getAudioLength(String path) {
        InputStream in = null;
        try {
            in = new BufferedInputStream(new FileInputStream(path));
            byte[] head = new byte[9];
            int n = in.read(head, 0, 6);
            int[] table;
            if (n == 6 && new String(head, 0, 6, "US-ASCII").equals("#!AMR\n")) {
                table = NB_FRAME;
            } else if (n == 6 && new String(head, 0, 6, "US-ASCII").equals("#!AMR-") && in.read(head, 6, 3) == 3) {
                table = WB_FRAME;
            } else {
                return 0;
            }
            long frames = 0;
            int toc;
            while ((toc = in.read()) != -1) {
                // Bits 3 to 6 of the frame byte give the type that indexes the table; e.g. 0x3C
                // gives type 7.
                int size = table[(toc >> 3) & 0x0F];
                // A frame cut short by end of file is not counted.
                if (IOUtils.skip(in, size) < size) {
                    break;
                }
                frames++;
            }
            // Frames are 20 ms, rounded up to seconds: 151 frames are 3020 ms, and (3020 + 999) /
            // 1000 gives 4.
            return (frames * 20 + 999) / 1000;
        } catch (Exception e) {
            return 0;
        } finally {
            IoUtils.closeQuietly(in);
        }
    }
}
