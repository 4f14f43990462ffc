/*
 * Passes a chat string through ExprUtils.toSpannable and checks which emoji codes get a
 * CenteredImageSpan, where each span sits, and that trailing newlines are dropped.
 */
package com.galvonex.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.text.SpannableString;

import com.melvenix.android.util.CenteredImageSpan;
import com.melvenix.android.util.ResourceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A chat text's emoji codes are drawn as images; unknown codes stay text. */
@RunWith(RobolectricTestRunner.class)
public class ExprUtilsTest {

    @Test
    public void knownCodesBecomeImageSpansAndTrailingNewlinesGo() {
        Context context = RuntimeEnvironment.getApplication();
        ResourceUtils.setContext(context);

        SpannableString text = ExprUtils.toSpannable(context, "hi [doge][nope]\n\n");

        // The "\n\n" at the end is removed, while both codes stay in the text.
        assertEquals("hi [doge][nope]", text.toString());
        CenteredImageSpan[] spans = text.getSpans(0, text.length(), CenteredImageSpan.class);
        assertEquals(1, spans.length);
        // "[doge]" starts after "hi " at index 3 and ends at 9 (3 plus its 6 characters), so the
        // span covers the whole code; "[nope]", from 9 on, gets no span.
        assertEquals(3, text.getSpanStart(spans[0]));
        assertEquals(9, text.getSpanEnd(spans[0]));
    }
}
