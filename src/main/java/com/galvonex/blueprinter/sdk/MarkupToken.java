package com.galvonex.blueprinter.sdk;

/**
 * One piece of print markup: plain text (type 0), a line break (1) or a tag (see MarkupParser).
 */
public class MarkupToken {
    private final int type;
    private final String value;

    public MarkupToken(int type, String value) {
        this.type = type;
        this.value = value;
    }

    public int getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return "MarkupToken{type=" + type + ", value='" + value + "'}";
    }
}
