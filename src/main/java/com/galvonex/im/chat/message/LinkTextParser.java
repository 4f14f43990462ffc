/*
 * Replaces inline link tags of the form [h ... text="..." url="..." ...] with their text
 * attribute. The result is either a clickable URL span over the replaced text, or plain text. Both
 * methods match against the unmodified input while editing a builder, so each match offset is
 * shifted left by a running cursor that counts the characters already removed.
 */
package com.galvonex.im.chat.message;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;

import com.jgxxjs.yzj.R;
import com.melvenix.android.ui.view.UrlClickableSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LinkTextParser {

    /**
     * Group 1 captures the quoted text attribute, which cannot contain any of the listed ASCII or
     * full-width punctuation. Group 2 captures the quoted url.
     */
    public static final Pattern LINK_PATTERN = Pattern
            .compile("\\[h.*?text=\"([^\"`~!#$%\\^&\\*\\(\\)\\+\\=|{}':;',\\[\\]\\.<>/\\?~!#￥%……&\\*（）——+|{}【】‘；：”“’。，、？]*?)\" url=\"(.*?)\".*?\\]");

    /**
     * ssb must hold the same characters as text, because offsets come from matching text. The span
     * is set on the tag's shifted range before the tag is replaced. Returns true once any tag was
     * replaced.
     */
    public static boolean applyLinkSpans(Context context, SpannableStringBuilder ssb, SpannableString text, int color, UrlClickableSpan.SpanClickListener clickListener) {
        boolean linkFound = false;
        int cursor = 0;
        Matcher matcher = LINK_PATTERN.matcher(text);
        int fontSize = context.getResources().getDimensionPixelSize(R.dimen.common_font_fs2);
        //正则表达式匹配模式内容
        while (matcher.find()) {
            if (null != matcher.group() && null != matcher.group(1)
                    && null != matcher.group(2)) {
                int len = matcher.group().length();
                String text1 = matcher.group(1);
                int len2 = text1.length();
                if (null != clickListener) {
                    ssb.setSpan(new UrlClickableSpan(matcher.group(2), context.getResources().getColor(color), clickListener, false), matcher.start() - cursor, matcher.end() - cursor, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                ssb.replace(matcher.start() - cursor, matcher.end() - cursor, matcher.group(1));
                // Example: a 21-character tag whose text is "Go" adds 19 to cursor, so a later
                // match at 30 in text is edited at 11 in ssb.
                cursor = cursor + len - len2;
                linkFound = true;
            }
        }
        return linkFound;
    }

    public static String stripLinkTags(CharSequence text) {
        // Null or empty input gives null rather than an empty string.
        if(TextUtils.isEmpty(text)){
            return null;
        }

        int cursor = 0;
        SpannableStringBuilder ssb = new SpannableStringBuilder(text);
        Matcher matcher = LINK_PATTERN.matcher(text);
        while (matcher.find()) {
            if (null != matcher.group() && null != matcher.group(1)
                    && null != matcher.group(2)) {
                int len = matcher.group().length();
                String text1 = matcher.group(1);
                int len2 = text1.length();
                ssb.replace(matcher.start() - cursor, matcher.end() - cursor, matcher.group(1));
                cursor = cursor + len - len2;
            }
        }
        return ssb.toString();
    }


}
