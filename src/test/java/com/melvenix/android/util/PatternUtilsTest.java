/*
 * Checks the phone number and web address patterns with Matcher.find on mixed Chinese text, where
 * each match must come out as just the number or address.
 */
package com.melvenix.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.regex.Matcher;

@RunWith(RobolectricTestRunner.class)
public class PatternUtilsTest {

    @Test
    public void phoneNumbersAreFoundOnlyWhenTheyStandOnTheirOwn() {
        // A mobile number and a number with an area code, joined to Chinese text on both sides,
        // are both found in order.
        Matcher m = PatternUtils.PHONE_NUMBER.matcher("请拨打13812345678或010-12345678联系");
        assertTrue(m.find());
        assertEquals("13812345678", m.group());
        assertTrue(m.find());
        assertEquals("010-12345678", m.group());
        // Eleven digits inside a longer run of digits, or a date with dashes, must not count as a
        // phone number.
        assertFalse(PatternUtils.PHONE_NUMBER.matcher("订单号 238123456789012").find());
        assertFalse(PatternUtils.PHONE_NUMBER.matcher("2024-01-15").find());
    }

    @Test
    public void webAddressesWithOrWithoutSchemeAreFound() {
        // WEB_URL is taken from PatternHolder; an address starting with www and one with https are
        // both found, query included.
        Matcher m = PatternHolder.WEB_URL.matcher("见 www.example.com/a?b=1 和 https://host.example/x");
        assertTrue(m.find());
        assertEquals("www.example.com/a?b=1", m.group());
        assertTrue(m.find());
        assertEquals("https://host.example/x", m.group());
    }
}
