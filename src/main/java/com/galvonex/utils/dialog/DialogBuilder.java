/*
 * Collects a title, message, button texts, listeners and cancel flags through chained setters,
 * then create builds a MyDialogBtnNormal from them. create applies the cancel flags and the
 * optional icon, then hands every text and listener to showWithCenter. That call also shows the
 * dialog, so the Dialog returned is already on screen.
 */
package com.galvonex.utils.dialog;

import android.app.Activity;
import android.app.Dialog;

/**
 * Builder for MyDialogBtnNormal dialogs.
 */
public class DialogBuilder {

    private MyDialogBase.ButtonClickListener leftListener, centerListener, rightListener;

    private String title = null, content = null, leftText = null, rightText = null,
            centerText = null;

    private int iconRes = 0;

    private boolean cancelable = true, canceledOnTouchOutside = false;
    /**
     * Dialog kind; only 0 (MyDialogBtnNormal) is built.
     */
    private int type = 0;

    public DialogBuilder setContent(String content) {
        this.content = content;
        return this;
    }

    public DialogBuilder setLeftText(String text) {
        this.leftText = text;
        return this;
    }

    public DialogBuilder setRightText(String rightText) {
        this.rightText = rightText;
        return this;
    }

    public DialogBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public DialogBuilder setRightListener(MyDialogBase.ButtonClickListener rightListener) {
        this.rightListener = rightListener;
        return this;
    }

    /**
     * Returns null when type is anything but 0. The cancel flags are set before showWithCenter
     * because that call shows the dialog. Any text left null hides its part of the dialog.
     */
    public Dialog create(Activity activity) {
        Dialog dialog = null;
        if (type == 0) {
            MyDialogBtnNormal dialogBtnNormal = new MyDialogBtnNormal(activity);
            dialogBtnNormal.setCancelable(cancelable);
            dialogBtnNormal.setCanceledOnTouchOutside(canceledOnTouchOutside);
            // 0 is the unset value, so no icon is drawn unless a positive resource id has been
            // stored.
            if (iconRes > 0) {
                dialogBtnNormal.setContentIcon(iconRes);
            }
            dialogBtnNormal.showWithCenter(title, content, leftText, leftListener, centerText, centerListener, rightText, rightListener);
            dialog = dialogBtnNormal;
        }
        return dialog;
    }

    public DialogBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public DialogBuilder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        this.canceledOnTouchOutside = canceledOnTouchOutside;
        return this;
    }
}
