/*
 * Collects optional fields of one log entry; XlogManager writes it through toString after the tag.
 */
package com.galvonex.log;

/**
 * One structured log entry handed to {@link XlogManager}.
 */
public class XlogRecord {
    private String tag;
    private String message;
    private String className;
    private String methodName;
    private String content;
    private String event;

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    @Override
    public String toString() {
        // Fields go in the fixed order tag, class, method, event, msg, content, and null ones are
        // skipped; a record with only class A and msg hi prints as class=A msg=hi, and an empty
        // record prints as the empty string.
        StringBuilder sb = new StringBuilder();
        append(sb, "tag", tag);
        append(sb, "class", className);
        append(sb, "method", methodName);
        append(sb, "event", event);
        append(sb, "msg", message);
        append(sb, "content", content);
        return sb.toString();
    }

    private static void append(StringBuilder sb, String key, String value) {
        if (value != null) {
            // A space goes only between pairs, never before the first.
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(key).append('=').append(value);
        }
    }
}
