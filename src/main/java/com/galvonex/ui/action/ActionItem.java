/*
 * Holds one row of an action sheet: its label, text colour resource, optional icon resource, an
 * integer code, and an opaque source object handed to listeners when the row is chosen. The
 * shorter constructors pass a null icon and zero flags.
 */
package com.galvonex.ui.action;

public class ActionItem {

    private String text;
    private int code;
    /**
     * Boxed so that null can mean "no icon", in which case the adapter clears the row's compound
     * drawables.
     */
    private Integer iconRes;
    private int textColorRes;
    private Object source;

    private int flags;

    public ActionItem(String text, int textColorRes, int code, Object res) {
        this(text, textColorRes, null, code, res);
    }

    public ActionItem(String text, int textColorRes, Integer iconRes, int code, Object res) {
        this(text, textColorRes, iconRes, code, res, 0);
    }

    public ActionItem(String text, int textColorRes, Integer iconRes, int code, Object res, int flags) {
        this.text = text;
        this.textColorRes = textColorRes;
        this.code = code;
        this.source = res;
        this.iconRes = iconRes;
        this.flags = flags;
    }

    public int getTextColorRes() {
        return textColorRes;
    }

    public int getCode() {
        return code;
    }

    public Integer getIconRes() {
        return iconRes;
    }

    public Object getSource() {
        return source;
    }

    public String getText() {
        return text;
    }

}
