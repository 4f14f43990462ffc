/*
 * Row data for the attendee action sheet: a string resource for the label, a color resource, and a
 * Type that the dialog's click handler switches on. All three values are set only through the
 * constructor.
 */
package com.zennoria.meeting.app.ui.action;

import android.support.annotation.ColorRes;
import android.support.annotation.StringRes;

public class AttendeeActionModel {
    @StringRes
    private int titleRes;

    @ColorRes
    private int colorRes;

    private Type type;

    public AttendeeActionModel(int titleRes, int colorRes, Type type) {
        this.titleRes = titleRes;
        this.colorRes = colorRes;
        this.type = type;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public int getColorRes() {
        return colorRes;
    }

    public Type getType() {
        return type;
    }

    public enum Type {
        CANCEL,
        CAMERA,
        MIKE,
        REMOVE,
        QUIT,
        DESTROY,
        CLOSE_FILE,
        CLOSE_SCREEN
    }
}
