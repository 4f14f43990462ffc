/*
 * Static helpers for Android screens. They check whether an activity or context is finishing,
 * destroyed or on top, hide the soft keyboard, copy to the clipboard and set compound drawables.
 * Above all, they turn plain text into styled, clickable text in a TextView. The highlight methods
 * build a SpannableStringBuilder from the input and add UrlClickableSpan ranges for a caller
 * regex, @mentions, web URLs and phone numbers. They then pick a movement method so the spans
 * receive taps, and set the result on the view. Many public methods are thin aliases of one shared
 * method, such as isActivityFinishing or hideKeyboard, so changing that one changes them all.
 */
package com.melvenix.android.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Instrumentation;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.data.StartupSettings;
import com.melvenix.android.network.BackgroundTask;
import com.melvenix.android.network.BackgroundTask.NetworkTaskCallback;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.ui.fragment.HomeMainFragmentActivity;
import com.melvenix.android.ui.view.UrlClickableSpan;
import com.melvenix.android.ui.view.UrlClickableSpan.SpanClickListener;
import com.dornemex.eas.eclite.commons.PhoneDialer;
import com.galvonex.im.chat.message.LinkTextParser;
import com.galvonex.im.chat.ui.ChatActivity;
import com.galvonex.im.chat.view.DoubleTapLinkMovementMethod;
import com.galvonex.im.chat.view.YZJTextView;
import com.galvonex.utils.dialog.DialogUtils;
import com.galvonex.utils.dialog.MyDialogBase;
import com.galvonex.web.ui.WebLauncher;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ActivityUtils {
    /**
     * The highlight pattern passed when a text needs none.
     */
    public static final String DEFAULT_SPAN_MODE = "";
    /**
     * Both strings are read from resources once, when the class is first initialized, and stay
     * fixed afterwards.
     */
    public static final String timeFormat = ResourceUtils.getString2(R.string.time_format);
    public static final String defaultText = ResourceUtils.getString2(R.string.ext_5);

    public static final Pattern mentionPattern
        = Pattern.compile("@[^\\s\\$\\^\\[\\]\\?:!#%&=;@'\"<>\f$，；：“”。！、？]+", Pattern.CASE_INSENSITIVE);
    public static final Pattern mentionCapturePattern
        = Pattern.compile("@([^\\s\\$\\^\\[\\]\\?:!#%&=;@'\"<>\f$，；：“”。！、？]+)", Pattern.CASE_INSENSITIVE);
    private static int count = 0;
    private static long lastTime = 0L;

    /**
     * Compares the class name of the given activity with the top activity of the first running
     * task, so it inherits every false case of isTopActivityClass. A null activity throws before
     * that check.
     */
    public static boolean isActivityOnTop(Activity activity) {
        return isTopActivityClass(activity, activity.getClass().getName());
    }

    /**
     * check activity status
     */
    public static boolean isActivityGone(Activity activity) {

        if (activity == null) {
            return true;
        }

        return activity.isFinishing();
    }

    /**
     * finish activity after a short delay.
     */
    public static void finishWhenDone(final Activity activity) {

        if (isActivityGone(activity)) {
            return;
        }

        // The task needs no input, so null is passed as its argument.
        BackgroundTask.execute(null, new NetworkTaskCallback<String>() {
            @Override
            public void run(String in) throws AbsException {
                SystemClock.sleep(500);
            }

            @Override
            public void onError(String in, AbsException error) {
                activity.finish();
            }

            @Override
            public void onSuccess(String out) {
                activity.finish();
            }
        });
    }

    /**
     * Null text returns at once with no toast; otherwise the text goes to the clipboard service
     * and a success toast follows. From Honeycomb on, the content ClipboardManager is used; below
     * it, the older android.text one. Both are fetched under the same CLIPBOARD_SERVICE name.
     */
    public static void copyToClipboard(Context context, String text) {
        if (text == null)
            return;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ClipboardManager clip = (ClipboardManager) context.getSystemService(context.CLIPBOARD_SERVICE);
            clip.setText(text);
        }
        else {
            android.text.ClipboardManager clip =
                (android.text.ClipboardManager) context.getSystemService(context.CLIPBOARD_SERVICE);
            clip.setText(text);
        }
        ToastUtils2.showToast(context, R.string.toast_copy_text_success);
    }

    /**
     * Returns true only when context is non-null, activityClass is non-empty,
     * StartupSettings.shouldShowPrivacy() returns true, and the top activity of the first task
     * from getRunningTasks(1) has exactly that fully qualified class name. Every other case,
     * including an empty task list, yields false.
     */
    public static boolean isTopActivityClass(Context context, String activityClass) {
        if (context != null && !TextUtils.isEmpty(activityClass)
            && StartupSettings.shouldShowPrivacy()) {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
            if (runningTaskInfos != null && runningTaskInfos.size() > 0) {
                if (activityClass.equals(runningTaskInfos.get(0).topActivity.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Forwards with mentions enabled and isTryLocalFile false. The three int colour arguments are
     * colour resource IDs, resolved later through getResources().getColor.
     */
    public static void applyHighlights(final Activity activity,
                                       final TextView textView,
                                       final SpannableString text,
                                       final SpanClickListener mentionSpanClickListener,
                                       final String highLightPattern,
                                       final SpanClickListener highLightPatternSpanClickListener,
                                       final int highLightPatternTextColor,
                                       final int urlTextColor,
                                       final int mentionsTextColor) {
        applyHighlights(activity, textView, text, mentionSpanClickListener, highLightPattern,
                highLightPatternSpanClickListener, highLightPatternTextColor, urlTextColor, mentionsTextColor, true, false);
    }

    /**
     * Same as the shorter overload but passes isTryLocalFile through; mentions stay enabled.
     */
    public static void applyHighlights(final Activity activity,
                                       final TextView textView,
                                       final SpannableString text,
                                       final SpanClickListener mentionSpanClickListener,
                                       final String highLightPattern,
                                       final SpanClickListener highLightPatternSpanClickListener,
                                       final int highLightPatternTextColor,
                                       final int urlTextColor,
                                       final int mentionsTextColor,
                                       final boolean isTryLocalFile) {
        applyHighlights(activity, textView, text, mentionSpanClickListener, highLightPattern,
                highLightPatternSpanClickListener, highLightPatternTextColor, urlTextColor, mentionsTextColor, true, isTryLocalFile);
    }

    public static void applyHighlights(final Activity activity,
                                       final TextView textView,
                                       final SpannableString text,
                                       final SpanClickListener mentionSpanClickListener,
                                       final String highLightPattern,
                                       final SpanClickListener highLightPatternSpanClickListener,
                                       final int highLightPatternTextColor,
                                       final int urlTextColor,
                                       final int mentionsTextColor,
                                       final boolean isMentionsEnabled,
                                       final boolean isTryLocalFile) {
        if (textView == null || text == null) {
            return;
        }

        // Spans go on a copy, so the caller's SpannableString keeps no spans from this call.
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);
        // Records whether any pass produced a span; below, this decides whether the view gets a
        // movement method.
        boolean hasSpans = false;
        if (!TextUtils.isEmpty(highLightPattern)) {
            // highlight user input text
            final Pattern highPattern = Pattern.compile(highLightPattern);
            Matcher highMatcher = highPattern.matcher(text);

            while (highMatcher.find()) {
                spannableStringBuilder.setSpan(
                    new UrlClickableSpan(highMatcher.group(),
                                         textView.getContext().getResources().getColor(highLightPatternTextColor),
                                         highLightPatternSpanClickListener, false), highMatcher.start(),
                    highMatcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                hasSpans = true;
            }
        }

        if (isMentionsEnabled) {
            // highlight @mention
            Matcher mentionMatcher = mentionPattern.matcher(text);
            while (mentionMatcher.find()) {
                spannableStringBuilder.setSpan(
                    new UrlClickableSpan(mentionMatcher.group(),
                                         textView.getContext().getResources().getColor(mentionsTextColor),
                                         mentionSpanClickListener, false), mentionMatcher.start(), mentionMatcher.end(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                hasSpans = true;
            }
        }

        //highlight url
        Matcher urlMatcher = PatternUtils.WEB_URL.matcher(text);
        while (urlMatcher.find()) {
            String urlStr = urlMatcher.group();
            if (!(urlStr.toUpperCase().startsWith("HTTP://") || urlStr.toUpperCase().startsWith("HTTPS://"))) {
                continue;
            }
            spannableStringBuilder.setSpan(new UrlClickableSpan(urlMatcher.group(), textView.getContext()
                .getResources()
                .getColor(urlTextColor), new SpanClickListener() {
                @Override
                public void onClick(String content) {
                    // With a null activity the URL span is still drawn, but a tap does nothing.
                    if (activity == null) {
                        return;
                    }
                    // No title is passed, so openLink receives null for it.
                    openLink(activity, content, null, isTryLocalFile);
                }
            }, true), urlMatcher.start(), urlMatcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            hasSpans = true;
        }

        Matcher phoneMatcher = PatternUtils.PHONE_NUMBER.matcher(text);

        while (phoneMatcher.find()) {
            final String phoneContent = phoneMatcher.group();
            spannableStringBuilder.setSpan(new UrlClickableSpan(phoneMatcher.group(), textView.getContext()
                    .getResources()
                    .getColor(urlTextColor), new SpanClickListener() {
                @Override
                public void onClick(final String content) {
                    if (activity == null) {
                        return;
                    }
                    // The tapped number is shown in a confirm dialog and dialled only when the
                    // confirm button is pressed. The number captured from the match is used, not
                    // the listener's argument.
                    DialogUtils.showConfirmDialog(activity, "", phoneContent, ResourceUtils.getString2(R.string.cancel), null, activity.getString(R.string.ext_353), new MyDialogBase.ButtonClickListener() {

                        @Override
                        public void onBtnClick(View view) {
                            PhoneDialer.dial(activity, phoneContent);
                        }
                    });
                }
            }, true), phoneMatcher.start(), phoneMatcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            hasSpans = true;
        }

        // Without a movement method the ClickableSpans would not receive taps. When nothing
        // matched, the view's current movement method is left untouched.
        if (hasSpans) {
            textView.setMovementMethod(DoubleTapLinkMovementMethod.sharedInstance());
        }

        textView.setText(spannableStringBuilder);

    }

    /**
     * Like applyHighlights, but one colour resource, textColor, is used for every kind of span,
     * and each kind reports clicks to its own listener, so the caller decides what a URL, mention
     * or phone tap does. Passes run in the order pattern, URLs, mentions, phones. LinkTextParser
     * then adds its own link spans to the same builder before the touch handling is chosen.
     */
    public static void applyHighlightsWithHandlers(
        final Activity activity,
        final TextView textView,
        final SpannableString text,
        final SpanClickListener mentionSpanClickListener,
        final String highLightPattern,
        final SpanClickListener highLightPatternSpanClickListener,
        final int textColor,
        final boolean isMentionsEnabled,
        final SpanClickListener urlSpanClickListener,
        final SpanClickListener customLinkClickListener,
        final SpanClickListener linkSpanClickListener) {
        if (textView == null || text == null) {
            return;
        }

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);
        if (!TextUtils.isEmpty(highLightPattern)) {
            // highlight user input text
            final Pattern highPattern = Pattern.compile(highLightPattern);
            Matcher highMatcher = highPattern.matcher(text);

            while (highMatcher.find()) {
                spannableStringBuilder.setSpan(
                    new UrlClickableSpan(highMatcher.group(),
                                         textView.getContext().getResources().getColor(textColor),
                                         highLightPatternSpanClickListener, false), highMatcher.start(),
                    highMatcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        // 解析URL
        Matcher urlMatcher = PatternUtils.WEB_URL.matcher(text);
        while (urlMatcher.find()) {
            String urlStr = urlMatcher.group();
            if (!(urlStr.toUpperCase().startsWith("HTTP://") || urlStr.toUpperCase().startsWith("HTTPS://"))) {
                continue;
            }
            spannableStringBuilder.setSpan(new UrlClickableSpan(urlMatcher.group(), textView.getContext()
                .getResources()
                .getColor(textColor), urlSpanClickListener, true), urlMatcher.start(), urlMatcher.end(),
                                           Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // 解析Mention
        ArrayList<String> mentions = new ArrayList<>();
        if (isMentionsEnabled) {
            // highlight @mention
            Matcher mentionMatcher = mentionPattern.matcher(text);
            while (mentionMatcher.find()) {
                mentions.add( mentionMatcher.group());
                spannableStringBuilder.setSpan(
                        new UrlClickableSpan(mentionMatcher.group(),
                                             textView.getContext().getResources().getColor(textColor),
                                             mentionSpanClickListener, false), mentionMatcher.start(), mentionMatcher.end(),
                                               Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        // 解析电话号码
        Matcher phoneMatcher = PatternUtils.PHONE_NUMBER.matcher(text);
        phoneLoop:
        while (phoneMatcher.find()) {
            String phone = phoneMatcher.group();
            // The check is by text, not by position: if any mention string contains the phone
            // text, every occurrence of that number in the message is skipped, not just the one
            // inside the mention.
            if (mentions.size() > 0) {
                for (String mention : mentions) {
                    if (mention.contains(phone)) {
                        continue phoneLoop;
                    }
                }
            }
            spannableStringBuilder.setSpan(
                new UrlClickableSpan(phoneMatcher.group(),
                                     textView.getContext().getResources().getColor(textColor),
                                     customLinkClickListener, true), phoneMatcher.start(), phoneMatcher.end(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        LinkTextParser.applyLinkSpans(activity, spannableStringBuilder, text, textColor, linkSpanClickListener);


        // Counts every ClickableSpan on the builder, whichever pass or LinkTextParser added it, to
        // decide whether touches need link handling.
        ClickableSpan[] links = spannableStringBuilder.getSpans(0, spannableStringBuilder.length(), ClickableSpan.class);
        boolean shouldHandleTextViewTouchEvent = (links != null) && (links.length > 0);

        YZJTextView.YZJMovementHandler globalHandler = null;
        // A YZJTextView gets the shared YZJMovementHandler only when links exist, and null
        // otherwise, so a view that earlier showed links stops handling them.
        if (textView instanceof YZJTextView) {

            if (shouldHandleTextViewTouchEvent) {
                globalHandler = YZJTextView.YZJMovementHandler.getInstance();
            }

            ((YZJTextView)textView).setYZJMovementMethod(globalHandler);

        } else {

            // Other views get the shared double-tap link method or null. Clearing it matters
            // because the same view may earlier have shown linked text.
            if (shouldHandleTextViewTouchEvent) {
                textView.setMovementMethod(DoubleTapLinkMovementMethod.sharedInstance());
            } else {
                textView.setMovementMethod(null);
            }
        }

        textView.setText(spannableStringBuilder);
    }

    /**
     * 使用默认颜色高亮显示。
     */
    public static void applyHighlightsPattern(final Activity activity,
                                              final TextView textView,
                                              final SpannableString text,
                                              final String highLightPattern,
                                              final SpanClickListener highLightPatternSpanClickListener,
                                              final int textColor) {
        // URLs and mentions both use high_text_color; textColor only colours highLightPattern
        // matches.
        applyHighlightsPattern(activity, textView, text, highLightPattern, highLightPatternSpanClickListener, textColor,
                               R.color.high_text_color, R.color.high_text_color);
    }

    /**
     * 自定义颜色高亮显示。
     */
    public static void applyHighlightsPattern(final Activity activity,
                                              final TextView textView,
                                              final SpannableString text,
                                              final String highLightPattern,
                                              final SpanClickListener highLightPatternSpanClickListener,
                                              final int textColor,
                                              final int urlTextColor,
                                              final int mentionsTextColor) {
        // Passes null as the mention listener, so mentions are still coloured with
        // mentionsTextColor but get no handler of their own. Mentions stay enabled and
        // isTryLocalFile is false through the nine-argument overload.
        applyHighlights(activity, textView, text, null, highLightPattern, highLightPatternSpanClickListener, textColor,
                        urlTextColor, mentionsTextColor);
    }

    /**
     * setCompoundDrawables needs bounds already set on the drawable, so they are set first to its
     * minimum width and height. The drawable goes in the left slot, and the top, right and bottom
     * drawables are cleared.
     */
    public static void setStartDrawable(final TextView textView, final int resId) {
        if (textView == null) {
            return;
        }
        Drawable drawable = textView.getContext().getResources().getDrawable(resId);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        textView.setCompoundDrawables(drawable, null, null, null);
    }

    /**
     * add drawableRight
     */
    public static void setEndDrawable(final TextView textView, final int resId) {
        if (textView == null) {
            return;
        }
        // The intrinsic-bounds variant sizes the drawable from the resource itself. A 0 in the
        // other slots means no drawable, so any left, top or bottom drawable is cleared.
        textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, resId, 0);
    }

    /**
     * Sets a link to the text using ClickableSpan.
     */
    public static void setLinkText(final TextView textView, final String text,
                                   final SpanClickListener spanClickListener) {

        if (textView == null || text == null) {
            return;
        }

        // The whole string becomes one span from 0 to its length, coloured with high_text_color,
        // using the UrlClickableSpan constructor without the underline flag.
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);
        spannableStringBuilder.setSpan(
            new UrlClickableSpan(text, textView.getContext().getResources().getColor(R.color.high_text_color),
                                 spanClickListener), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(spannableStringBuilder);
    }

    /**
     * Colours every case-insensitive, literal occurrence of highPattern without making it
     * clickable. For text "Hello hello" and pattern "HELLO", spans cover 0–5 and 6–11. Null text
     * shows an empty string, and an empty pattern shows the text unchanged; the view itself is
     * never null-checked.
     */
    public static void setHighlightedText(final TextView textView, final String text, final String highPattern) {
        if (text == null) {
            textView.setText("");
            return;
        }

        if (TextUtils.isEmpty(highPattern)) {
            textView.setText(text);
            return;
        }

        int highColor = textView.getContext().getResources().getColor(R.color.high_text_color);

        // Pattern.quote makes the search string literal, so characters such as "." or "(" match
        // themselves instead of acting as regex syntax.
        String highText = Pattern.quote(highPattern);
        Matcher m = Pattern.compile(highText, Pattern.CASE_INSENSITIVE).matcher(text);
        SpannableString highlighedText = new SpannableString(text);
        while (m.find()) {
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(highColor);
            highlighedText.setSpan(colorSpan, m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        textView.setText(highlighedText);

    }

    /**
     * Sets a link to the text using ClickableSpan.
     */
    public static void setLinkPattern(final TextView textView, final String text, final String pattern,
                                      final SpanClickListener spanClickListener, final int color, final boolean isUnderlineText) {

        if (textView == null || text == null || pattern == null) {
            return;
        }

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);
        // Here pattern is a full regex. If it fails to compile or matching throws, the error is
        // printed and the text is still shown without spans, because setText comes after the try
        // block.
        try {
            Pattern pPattern = Pattern.compile(pattern);
            Matcher matcher = pPattern.matcher(text);
            boolean found = false;
            while (matcher.find()) {
                found = true;
                spannableStringBuilder
                    .setSpan(new UrlClickableSpan(matcher.group(), textView.getContext().getResources().getColor(color),
                                                  spanClickListener, isUnderlineText), matcher.start(), matcher.end(),
                             Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // The link movement method is set only when at least one match was found; otherwise
            // the view keeps its current one.
            if (found) {
                textView.setMovementMethod(LinkMovementMethod.getInstance());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        textView.setText(spannableStringBuilder);
    }

    /**
     * A ChatActivity opens the page itself through openWebPage; any other context goes through
     * WebLauncher.openUrlTitled with the same url and title.
     */
    public static void openLink(Context context, String url, String title, boolean isTryLocalFile) {
        if(context instanceof ChatActivity){
            ((ChatActivity)context).openWebPage(url, title);
        }else{
            WebLauncher.openUrlTitled(context, url, title);
        }
    }

    /**
     * Sets a link to the text using ClickableSpan.
     */
    public static void setLinkPatternSafe(final TextView textView, final String text, final String pattern,
                                          final SpanClickListener spanClickListener, final int color, final boolean isUnderlineText) {

        if (textView == null || text == null || pattern == null) {
            return;
        }
        try {
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);
            // Only backslash, $ and + are escaped before compiling. The backslash is escaped
            // first, so the escapes added for $ and + are not doubled again. Other regex
            // characters keep their meaning; for example, "a+b" becomes a\+b and matches the
            // literal text "a+b".
            String regStr = pattern;
            regStr = pattern.replace("\\", "\\\\");
            regStr = regStr.replace("$", "\\$");
            regStr = regStr.replace("+", "\\+");

            Pattern pPattern = Pattern.compile(regStr);
            Matcher matcher = pPattern.matcher(text);
            boolean found = false;
            while (matcher.find()) {
                found = true;
                // Unlike setLinkPattern, color is passed straight to the span, so here it is a
                // colour value, not a resource ID.
                spannableStringBuilder.setSpan(new UrlClickableSpan(matcher.group(), color, spanClickListener, isUnderlineText),
                                               matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (found) {
                textView.setMovementMethod(LinkMovementMethod.getInstance());
            }
            textView.setText(spannableStringBuilder);

        } catch (Exception e) {
            // On any failure the plain text is shown, but only when it is non-empty; an empty text
            // leaves the view's previous content in place.
            e.printStackTrace();
            if (!TextUtils.isEmpty(text)) {
                textView.setText(text);
            }
        }
    }

    /**
     * There is no null check here: a null view throws, unlike in the other drawable helpers.
     */
    public static void clearDrawables(final TextView textView) {
        textView.setCompoundDrawables(null, null, null, null);
    }

    /**
     * Acts only on an Activity. It returns silently when there is no input method manager, the
     * manager is not active, or no view has focus. HIDE_NOT_ALWAYS leaves the keyboard up if the
     * user opened it explicitly. Any exception is swallowed.
     */
    public static void hideKeyboard(Context context) {
        if (context instanceof Activity) {
            try {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm == null) {
                    return;
                } else if (!imm.isActive()) {
                    return;
                } else {
                    View currentFocus = ((Activity) context).getCurrentFocus();
                    if (currentFocus == null) {
                        return;
                    }
                    imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            } catch (Exception e) {
                //no-op
            }
        }
    }

    /**
     * Null, and any context that is not itself an Activity, count as finishing. A ContextWrapper
     * around an activity is not unwrapped here, unlike in isActivityFinishing, which treats
     * non-activity contexts as not finishing.
     */
    public static boolean isContextFinishing(Context context) {
        if (context == null) {
            return true;
        }
        if (context instanceof Activity) {
            return ((Activity) context).isFinishing();
        }
        return true;
    }

    /**
     * Instrumentation.sendKeyDownUpSync may not be called from the main thread, so the key down
     * and up are sent from a new thread, and failures are only printed. The method returns before
     * the event is delivered.
     */
    public static void sendKeyEvent(final int keyCode) {
        // sends the key event from a background thread
        new Thread() {
            public void run() {
                try {
                    Instrumentation inst = new Instrumentation();
                    inst.sendKeyDownUpSync(keyCode);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Walks the ContextWrapper chain through getBaseContext until it reaches an Activity, so a
     * themed wrapper around an activity yields that activity. A chain that ends without an
     * activity yields null.
     */
    private static Activity asActivity(Context context) {
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    /**
     * True when there is no context, or its activity is finishing or destroyed. A context that is
     * no activity (the application) is never finishing.
     */
    public static boolean isActivityFinishing(Context context) {
        if (context == null) {
            return true;
        }
        Activity activity = asActivity(context);
        return activity != null && (activity.isFinishing() || activity.isDestroyed());
    }

    /**
     * isFinishing, isActivityFinished and isActivityInvalid return exactly what
     * isActivityFinishing returns, and isActivityValid returns its negation.
     */
    public static boolean isFinishing(Context context) {
        return isActivityFinishing(context);
    }

    public static boolean isActivityFinished(Context context) {
        return isActivityFinishing(context);
    }

    public static boolean isActivityInvalid(Context context) {
        return isActivityFinishing(context);
    }

    public static boolean isActivityValid(Context context) {
        return !isActivityFinishing(context);
    }

    /**
     * Null counts as destroyed, and a context with no activity behind it never does. Otherwise the
     * unwrapped activity's isDestroyed decides.
     */
    public static boolean isActivityDestroyed(Context context) {
        if (context == null) {
            return true;
        }
        Activity activity = asActivity(context);
        return activity != null && activity.isDestroyed();
    }

    public static void hideSoftInput(Context context) {
        // asActivity may return null, in which case hideKeyboard does nothing; hideSoftKeyboard
        // and hideInputMethod forward the same way.
        hideKeyboard(asActivity(context));
    }

    public static void hideSoftKeyboard(Context context) {
        hideKeyboard(asActivity(context));
    }

    public static void hideInputMethod(Context context) {
        hideKeyboard(asActivity(context));
    }

    /**
     * The window shrinks above the soft keyboard, so the focused input stays visible.
     */
    public static void adjustSoftInput(Activity activity) {
        // Besides resizing, STATE_HIDDEN keeps the keyboard closed when the window first gains
        // focus.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    public static void copyText(Context context, String text) {
        copyToClipboard(context, text);
    }

    public static boolean isNetworkConnected(Context context) {
        return ResourceUtils.isNetworkConnected(context);
    }

    /**
     * Whether the home screen is open in this process.
     */
    public static boolean isHomeActivityRunning(Context context) {
        // Returns false when HomeMainFragmentActivity reports no active instance or that instance
        // is finishing.
        Activity home = HomeMainFragmentActivity.getActiveInstance();
        return home != null && !home.isFinishing();
    }

    /**
     * Makes clickStr inside text a link in the given colour that calls the listener.
     */
    public static void setClickableText(Activity activity, TextView textView, SpannableString text,
                                        String clickStr, SpanClickListener listener, int colorRes) {
        // Only the first occurrence of clickStr is linked. For example, in "Read terms" with
        // clickStr "terms", indexOf gives 5 and the span covers 5–10. The span is added to the
        // caller's SpannableString itself. A null or absent clickStr just sets the text, without a
        // movement method.
        int start = clickStr == null ? -1 : text.toString().indexOf(clickStr);
        if (start >= 0) {
            text.setSpan(new UrlClickableSpan(clickStr, activity.getResources().getColor(colorRes), listener, false),
                    start, start + clickStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
        textView.setText(text);
    }

    public static void setSpanClickable(Activity activity, TextView textView, SpannableString text,
                                        String clickStr, SpanClickListener listener, int colorRes) {
        // Forwards unchanged to setClickableText.
        setClickableText(activity, textView, text, clickStr, listener, colorRes);
    }

}
