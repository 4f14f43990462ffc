/*
 * Builds ESC/POS byte sequences for reset, line and paper feeds, bold, alignment, character size,
 * paper cut and QR images, each call returning a new array. The QR builder renders a ZXing matrix
 * into a bitmap and hands it to BitmapToEscPos.
 */
package com.galvonex.blueprinter.sdk.command;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

public class PrinterCommands {
    public static byte[] reset() { return new byte[]{0x1b, 0x40}; }

    public static byte[] lineFeed() {
        return new byte[]{0x0a};
    }

    public static byte[] boldOff() { return new byte[]{0x1b, 0x45, 0}; }
    public static byte[] boldOn() { return new byte[]{0x1b, 0x45, 1}; }

    public static byte[] cutPaper() { return new byte[]{0x1d, 0x56, 0x42, 0x01}; }

    public static byte[] setAlignment(int alignment) {
        // The value is cast to a byte as given; the blocks use 0 for left, 1 for centre and 2 for
        // right.
        return new byte[]{0x1b, 0x61, (byte)alignment};
    }

    public static byte[] setCharacterSize(int size) {
        return new byte[]{0x1d, 0x21, (byte)size};
    }

    /**
     * Values 1 to 7 put the same multiplier in both nibbles, scaling width and height equally, so
     * 2 gives 0x22. Any other value, including 0, gives 0x00, which is normal size.
     */
    public static byte[] setFontSize(int s) {
        int size = 0;
        if (s == 1)
            size = 0x11;
        else if (s == 2)
            size = 0x22;
        else if(s == 3)
            size = 0x33;
        else if(s == 4)
            size = 0x44;
        else if(s == 5)
            size = 0x55;
        else if(s == 6)
            size = 0x66;
        else if(s == 7)
            size = 0x77;

        return setCharacterSize(size);
    }

    public static byte[] feedPaper(int dots) {
        // Values above 255 keep only their low byte.
        return new byte[]{0x1b, 0x4a, (byte)dots};
    }

    public static byte[] encodeQrCode(String content) {
        try {
            QRCodeWriter writer = new QRCodeWriter();
            Hashtable ht = new Hashtable();
            ht.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // Content is encoded as UTF-8, unlike the GBK used for block text.
            BitMatrix bm = writer.encode(content, BarcodeFormat.QR_CODE, 320, 320, ht);

            int size = 320 * 320;
            int[] pixels = new int[size];
            int pos = 0;
            for(int y=0; y<320; ++y){
                for (int x=0; x<320; ++x){
                    if(bm.get(x, y))
                        pixels[pos] = 0xff000000;
                    else
                        pixels[pos] = 0xffffffff;
                    pos += 1;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, 320, 0, 0, 320, 320);

            byte[] rasterData = BitmapToEscPos.toRasterBytes(bitmap);

            return rasterData;
        }
        catch (WriterException e) {
            e.printStackTrace();
            // On an encoding failure the caller gets an empty array and writes no image.
            return new byte[0];
        }

    }
}
