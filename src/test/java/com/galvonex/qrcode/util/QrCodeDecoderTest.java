/*
 * Round-trips a link through QrCodeImageCreator and QrCodeDecoder. A 300x300 code bitmap must
 * decode to the same text with the QR_CODE format. An all-white 100x100 bitmap must decode to null
 * rather than to some result.
 */
package com.galvonex.qrcode.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.galvonex.qrcode.QRCodeFormat;
import com.galvonex.qrcode.QRCodeResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QrCodeDecoderTest {

    @Test
    public void aDrawnQrCodeReadsBackAndAPlainPictureReadsAsNone() {
        String link = "cloudhub://lightapp?appid=10713&urlparam=x%3D1";
        Bitmap code = QrCodeImageCreator.createQrBitmap(link, 300, 300, null);
        QRCodeResult result = QrCodeDecoder.decodeBitmap(code);
        assertEquals(link, result.getText());
        assertEquals(QRCodeFormat.QR_CODE, result.getFormat());

        Bitmap blank = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        // eraseColor fills every pixel white, so there is no pattern for the decoder to find.
        blank.eraseColor(Color.WHITE);
        assertNull(QrCodeDecoder.decodeBitmap(blank));
    }
}
