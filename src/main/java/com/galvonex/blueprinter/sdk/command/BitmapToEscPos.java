/*
 * Converts an Android bitmap into ESC/POS bit-image commands. Pixels are thresholded to dots,
 * packed into 24-dot vertical stripes, and framed with line-spacing and alignment commands.
 * toRasterBytes drives the work, calling pixelBit for each dot, and pixelBit uses luminance to
 * judge darkness.
 */
package com.galvonex.blueprinter.sdk.command;

import android.graphics.Bitmap;

public class BitmapToEscPos {
    private static int [] bit7Mask = new int[]{0, 0x80};
    private static int [] bit6Mask = new int[]{0, 0x40};
    private static int [] bit5Mask = new int[]{0, 0x20};
    private static int [] bit4Mask = new int[]{0, 0x10};
    private static int [] bit3Mask = new int[]{0, 0x8};
    private static int [] bit2Mask = new int[]{0, 0x4};
    private static int [] bit1Mask = new int[]{0, 0x2};

    private static int luminance(int r, int g, int b) {
        return (int)(0.299 * r + 0.587 * g + 0.114 * b);
    }

    private static byte pixelBit(int x, int y, Bitmap image)
    {
        if (x < image.getWidth() && y < image.getHeight()) {
            int pixel = image.getPixel(x, y);
            int a = (pixel >>> 24) & 0xff;
            int r = (pixel & 0x00ff0000) >> 16;
            int g = (pixel & 0x0000ff00) >> 8;
            int b = pixel & 0x000000ff;

            // A dot is printed (1) only for a pixel that is at least half opaque and darker than
            // mid-grey. Coordinates past the edge give 0, which pads a partial last stripe.
            return (byte) (a >= 128 && luminance(r, g, b) < 128 ? 1 : 0);
        } else {
            return 0;
        }
    }

    public static byte[] toRasterBytes(Bitmap image) {

        // number of 24-dot stripes; a partial last stripe is printed too
        float heightBytes = (float) image.getHeight() / 24f;
        // For 320x320 the output is 14 stripes of 966 bytes plus 8 framing bytes, 13532 in all,
        // exactly the size allocated.
        byte[] array = new byte[(int) Math.ceil(heightBytes) * (image.getWidth() * 3 + 6) + 8];
        int pos = 0;

        // 行距设置
        array[pos++] = 0x1b;
        array[pos++] = 0x33;
        // Zero spacing makes consecutive stripes touch with no blank rows between them.
        array[pos++] = 0x00;

        // center alignment
        array[pos++] = 0x1b;
        array[pos++] = 0x61;
        array[pos++] = 0x01;

        for (int y = 0; y < heightBytes; ++y) {
            array[pos++] = 0x1b;
            array[pos++] = 0x2a;
            array[pos++] = 0x21; // 24-dot double-density
            // A width of 320 pixels gives a low byte of 64 and a high byte of 1.
            array[pos++] = (byte) (image.getWidth() % 256); // width low byte
            array[pos++] = (byte) (image.getWidth() / 256); // width high byte

            for (int x = 0; x < image.getWidth(); ++x) {
                // Each column yields three bytes, covering rows 0-7, 8-15 and 16-23 of the stripe,
                // top row first.
                for (int k = 0; k < 3; ++k) {
                    for (int j = 0; j < 8; ++j) {
                        // Doubling the byte and adding the bit shifts the earlier bits left, so
                        // the topmost pixel lands in the high bit; bits 1,0,1 give 1, then 2, then
                        // 5. Each slot starts at zero because new arrays are zero-filled.
                        array[pos] += array[pos] + pixelBit(x, y * 24 + k * 8 + j, image);
                    }
                    pos++;
                }
            }
            array[pos++] = 0x0A;
        }
        // restore default line spacing
        array[pos++] = 0x1b;
        array[pos++] = 0x32;

        // Trims the output to the bytes actually written.
        byte[] result = new byte[pos];
        System.arraycopy(array, 0, result, 0, pos);

        return result;
    }
}
