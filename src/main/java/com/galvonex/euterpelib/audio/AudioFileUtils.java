/*
 * Classifies an AMR voice file as narrow band, wide band or unknown by comparing its first bytes
 * with the two AMR text headers.
 */
package com.galvonex.euterpelib.audio;

import com.galvonex.euterpelib.util.IoUtils;

import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;

public class AudioFileUtils {
    public static final int SAMPLE_UNKNOWN = 0;
    /** AMR narrow band, 8000 Hz. */
    public static final int SAMPLE_NB = 1;
    /** AMR wide band, 16000 Hz. */
    public static final int SAMPLE_WB = 2;

    /** The sample type of an AMR voice file, read from its header. */
    public static int getSampleType(String path) {
        FileInputStream in = null;
        try {
            in = new FileInputStream(path);
            byte[] head = new byte[9];
            // A single read of up to 9 bytes, the wide-band header's length; an empty file gives
            // -1, so header is "" and the result is unknown.
            int n = in.read(head);
            String header = n > 0 ? new String(head, 0, n, StandardCharsets.US_ASCII) : "";
            if (header.startsWith("#!AMR-WB\n")) {
                return SAMPLE_WB;
            }
            if (header.startsWith("#!AMR\n")) {
                return SAMPLE_NB;
            }
            return SAMPLE_UNKNOWN;
        } catch (Exception e) {
            return SAMPLE_UNKNOWN;
        } finally {
            IoUtils.closeQuietly(in);
        }
    }
}
