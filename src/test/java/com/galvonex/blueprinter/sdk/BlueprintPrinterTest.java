/*
 * Checks that BlueprintPrinter turns tagged print markup into exact byte sequences written to a
 * ByteSink. BufferSink collects every write in order, so the whole output can be compared as one
 * array. Two tests compare the bytes produced by well-formed markup. The other two show that
 * unbalanced markup makes printText return false and leaves the sink empty.
 */
package com.galvonex.blueprinter.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;

/**
 * Receipt printing for web apps: print markup becomes ESC/POS bytes.
 */
@RunWith(RobolectricTestRunner.class)
public class BlueprintPrinterTest {

    /**
     * Accepts every write and appends the bytes in order; returning true reports each write as
     * successful to the printer.
     */
    private static class BufferSink implements ByteSink {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();

        @Override
        public boolean write(byte[] bytes) {
            out.write(bytes, 0, bytes.length);
            return true;
        }
    }

    @Test
    public void printsTaggedTextThenFeedsAndCutsThePaper() throws Exception {
        BufferSink sink = new BufferSink();
        assertTrue(new BlueprintPrinter(sink).printText("<C><B>A</B></C><BR>"));
        // Each tag wraps its content with an on and an off command, and the same closing sequence
        // of bytes follows the markup's own output in both passing tests.
        byte[] expected = {
                0x1b, 0x61, 1,          // centre
                0x1b, 0x45, 1, 'A', 0x1b, 0x45, 0,  // bold A
                0x1b, 0x61, 0,          // back to left
                0x0a,                   // <BR>
                0x0a, 0x1b, 0x4a, 48, 0x1d, 0x56, 0x42, 0x01, 0x1b, 0x40};
        assertArrayEquals(expected, sink.out.toByteArray());
    }

    @Test
    public void textAroundALineBreakInsideATagPrintsInOrder() throws Exception {
        BufferSink sink = new BufferSink();
        assertTrue(new BlueprintPrinter(sink).printText("<C>A<BR>B</C>"));
        // The line break inside the centred block is written between A and B, in text order,
        // before the alignment is reset at the closing tag.
        byte[] expected = {0x1b, 0x61, 1, 'A', 0x0a, 'B', 0x1b, 0x61, 0,
                0x0a, 0x1b, 0x4a, 48, 0x1d, 0x56, 0x42, 0x01, 0x1b, 0x40};
        assertArrayEquals(expected, sink.out.toByteArray());
    }

    @Test
    public void unbalancedMarkupPrintsNothing() throws Exception {
        BufferSink sink = new BufferSink();
        // A false result together with an empty sink shows the markup is checked as a whole before
        // any byte is sent, not partway through printing.
        assertFalse(new BlueprintPrinter(sink).printText("<C>open"));
        assertEquals(0, sink.out.size());
    }

    @Test
    public void aClosingTagWithNoOpenTagPrintsNothing() throws Exception {
        BufferSink sink = new BufferSink();
        assertFalse(new BlueprintPrinter(sink).printText("A</B>"));
        assertEquals(0, sink.out.size());
    }
}
