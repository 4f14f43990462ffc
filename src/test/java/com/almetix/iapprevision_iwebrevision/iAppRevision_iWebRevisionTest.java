package com.almetix.iapprevision_iwebrevision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.Charset;

@RunWith(RobolectricTestRunner.class)
public class iAppRevision_iWebRevisionTest {
    /**
     * A Base64 alphabet with = as the pad, given to Base64Codec.decodeWithAlphabet to read the
     * payload back.
     */
    private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=";

    @Test
    public void savingIsRefusedWhileTheLicenceIsNotVerified() {
        iAppRevision_iWebRevision revision = new iAppRevision_iWebRevision();
        revision.setCopyRight(Robolectric.buildActivity(Activity.class).get(), "any-code", "张三");

        Bitmap signature = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        assertFalse(revision.saveRevision("record-1", "doc-1", signature, "field", "张三", null, false));
        // ERROR_CODE is static, so its value carries over between tests; the next test sets it to
        // 0 first so that the 1 it checks comes from its own call.
        assertEquals(4, iAppRevision.ERROR_CODE);
        assertFalse(revision.repeatSaveRevision());
    }

    @Test
    public void savingWithoutASignatureReportsTheMissingBitmap() {
        iAppRevision.ERROR_CODE = 0;
        assertFalse(new iAppRevision_iWebRevision().saveRevision("doc-1", null, "field", "张三", null, false));
        assertEquals(1, iAppRevision.ERROR_CODE);
    }

    @Test
    public void aNewSignatureBecomesAPayloadForOneUser() {
        Bitmap signature = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        String payload = new iAppRevision_iWebRevision().parseBitmapToiWebRevision("张三", signature);

        // The payload is Base64 over GBK text, so it is decoded with the same charset to get back
        // the header with its CRLF line ends.
        String text = new String(Base64Codec.decodeWithAlphabet(payload, "GBK", ALPHABET), Charset.forName("GBK"));
        // The position list 0,200,0,100 matches the bitmap: 0 to its width of 200 and 0 to its
        // height of 100.
        assertTrue(text.startsWith("UserCount=1\r\nAllPosition=0,200,0,100,\r\nUserList=张三,\r\n"));
        assertTrue(text.contains("张三Position=0,200,0,100,\r\n"));
    }
}
