/*
 * Plain holder of a dialog's title, message, confirm text and cancel flags. It is built with one
 * of two constructors, then with chained setters that each return the same instance.
 */
package com.zennoria.meeting.call.ui.camerastatus;

/**
 * Dialog参数
 */
public final class DialogParams {

    /**
     * 标题
     */
    private String title;
    /**
     * 内容
     */
    private String msg;
    /**
     * 确认按钮文案
     */
    private String positiveText;
    /**
     * 是否可以通过点击外部取消 Dialog#setCanceledOnTouchOutside(boolean)
     */
    private boolean outsideCancelable;
    /**
     * 是否可以点击返回键取消 Dialog#setCancelable(boolean)
     */
    private boolean cancelable;

    /**
     * Leaves msg and positiveText null and both cancel flags false until they are set.
     */
    public DialogParams(String title) {
        this.title = title;
    }

    public DialogParams(String title, String msg) {
        this.title = title;
        this.msg = msg;
    }

    public DialogParams setPositiveText(String positiveText) {
        this.positiveText = positiveText;
        return this;
    }

    public boolean isCancelable() {
        return cancelable;
    }

    public String getPositiveText() {
        return positiveText;
    }

    public boolean isOutsideCancelable() {
        return outsideCancelable;
    }

    public String getMsg() {
        return msg;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Setters return this so calls can be chained, e.g. new DialogParams(title,
     * msg).setPositiveText(text).setCancelable(true).
     */
    public DialogParams setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    /**
     * Independent of cancelable; setting one leaves the other at its current value.
     */
    public DialogParams setOutsideCancelable(boolean outsideCancelable) {
        this.outsideCancelable = outsideCancelable;
        return this;
    }


}
