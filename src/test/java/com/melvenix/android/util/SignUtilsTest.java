/*
 * Checks that SignUtils.sign gives the lower-case hex MD5 of its text, with null signed like empty
 * text.
 */
package com.melvenix.android.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SignUtilsTest {

    @Test
    public void theSignatureIsTheLowerCaseMd5OfTheText() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", SignUtils.sign("abc"));
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", SignUtils.sign(null));
    }
}
