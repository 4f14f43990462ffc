/*
 * Static helpers that build, configure and usually show the app's dialogs: loading spinners, one-
 * or two-button message dialogs, edit dialogs and AlertDialog builders. Most public overloads only
 * fill in defaults, typically cancelable true and canceledOnTouchOutside false, and funnel into a
 * few core methods. Those core methods construct a MyDialogBtnNormal, MyDialogBtnEdit or
 * MyDialogBtnHight, apply the cancel flags, then call its show or content setter. The
 * Activity-taking core methods first call isActivityInvalid and return null for a null or
 * finishing activity, so callers must handle a null result. The class holds no fields, so calls
 * share no state.
 */
package com.galvonex.utils.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager.LayoutParams;

import com.melvenix.android.util.V9LoadingDialog;
import com.galvonex.framework.common.R;
import com.galvonex.log.Logger;
import com.galvonex.utils.dialog.MyDialogBase.ButtonClickListener;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

/**
 * 弹窗的工具类
 */
public class DialogUtils {
    /**
     * A null activity and a finishing activity both count as invalid; any other activity passes.
     */
    public static boolean isActivityInvalid(Activity activity) {
        if (activity == null) {
            return true;
        }
        return activity.isFinishing();
    }

    /**
     * Returns the dialog without calling show here. Back key and outside touches cannot dismiss
     * it, so the caller has to call dismiss. Unlike the button dialog helpers, it does no activity
     * check.
     */
    public static V9LoadingDialog createLoadingDialog(Activity activity, String text) {
        final V9LoadingDialog dialog = new V9LoadingDialog(activity, R.style.v9DialogStyle);
        dialog.setMessage(text);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        final Window window = dialog.getWindow();

        LayoutParams params = window.getAttributes();
        // An alpha of 0.9 draws the whole dialog window at 90% opacity, so the screen behind shows
        // through slightly.
        params.alpha = 0.9f;
        window.setAttributes(params);
        return dialog;
    }

    //=============== 普通的MyDialog弹窗 ================================*/
    public static Dialog showNormalDialog(Activity context, int flag, String title, String subTitle,
                                          ButtonClickListener confirmOnClick, String cancel,
                                          ButtonClickListener cancelOnClick, boolean cancelable, boolean canceledOnTouchOutside) {
        // Returns null instead of a dialog when the activity is gone, so callers of these helpers
        // have to null-check the result.
        if (isActivityInvalid(context)) {
            return null;
        }
        MyDialogBtnNormal dialog = new MyDialogBtnNormal(context);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        // The leading argument is always an empty string here; flag, titles, cancel text and both
        // listeners pass through unchanged.
        dialog.showWithIcon("", flag, title, subTitle, confirmOnClick, cancel, cancelOnClick);
        return dialog;
    }

    /**
     * Convenience form without cancel text that forwards to the nine-argument overload above, so
     * the activity check and null result apply here too.
     */
    public static Dialog showNormalDialog(Activity context, int flag, String title, String subTitle,
                                          ButtonClickListener confirmOnClick, boolean cancelable, boolean canceledOnTouchOutside) {
        return showNormalDialog(context, flag, title, null, null, subTitle, confirmOnClick,
                cancelable, canceledOnTouchOutside);
    }

    /**
     * Routes to showStyledDialog with cancelable fixed to true and canceledOnTouchOutside to
     * false; style passes through unchanged.
     */
    public static Dialog showNormalDialog(Activity context, String txtTitle, String subTitle, int style,
                                          String confirm, ButtonClickListener confirmOnClick, String cancel, ButtonClickListener cancelOnClick) {
        return showStyledDialog(context, txtTitle, subTitle, confirm, confirmOnClick, cancel, cancelOnClick, true, false, style);
    }

    /**
     * Forwards to the seven-argument Activity showConfirmDialog with a null first string and the
     * defaults cancelable true and canceledOnTouchOutside false.
     */
    public static Dialog showSimpleDialog(Activity context, String txtTitle, String subTitle, ButtonClickListener confirmOnClick) {
        return showConfirmDialog(context, null, txtTitle,
                subTitle, confirmOnClick, true, false);
    }

    /**
     * Same forwarding as the overload above, but the caller chooses both cancel flags.
     */
    public static Dialog showSimpleDialog(Activity context, String txtTitle, String subTitle,
                                          ButtonClickListener confirmOnClick, boolean cancelable, boolean canceledOnTouchOutside) {
        return showConfirmDialog(context, null, txtTitle, subTitle,
                confirmOnClick, cancelable, canceledOnTouchOutside);
    }

    /**
     * Single-button form: the left text and listener are null, and confirm fills the right-hand
     * slot of createNormalDialog. Because context is an Activity, Java picks the Activity overload
     * of createNormalDialog, which performs the finishing check.
     */
    public static Dialog showConfirmDialog(Activity context, String txtTitle,
                                           String subTitle, String confirm, ButtonClickListener confirmOnClick) {
        return createNormalDialog(context, txtTitle, subTitle, null, null, confirm, confirmOnClick, true, false);
    }

    public static Dialog showConfirmDialog(Activity context, String txtTitle,
                                           String subTitle, String confirm, ButtonClickListener confirmOnClick, String cancel, ButtonClickListener cancelOnClick) {
        // Two-button form: confirm goes into the left slot and cancel into the right slot of
        // createNormalDialog.
        return createNormalDialog(context, txtTitle, subTitle, confirm, confirmOnClick, cancel, cancelOnClick, true, false);
    }

    /**
     * Core styled variant: applies the cancel flags, a display mode and the caller's style. It
     * then calls showWithLeftRight with confirm as the left button and cancel as the right one.
     */
    public static Dialog showStyledDialog(Activity context, String txtTitle,
                                          String subTitle, String confirm, ButtonClickListener confirmOnClick, String cancel, ButtonClickListener cancelOnClick,
                                          boolean cancelable, boolean canceledOnTouchOutside, int style) {
        if (isActivityInvalid(context)) {
            return null;
        }
        MyDialogBtnNormal dialog = new MyDialogBtnNormal(context);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.setDisplayMode(3);
        dialog.setDisplayStyle(style);
        dialog.showWithLeftRight(txtTitle, subTitle, confirm, confirmOnClick, cancel, cancelOnClick);
        return dialog;
    }

    /**
     * One-button confirm with caller-chosen cancel flags; the left slot is null, so the confirm
     * text and listener go to the right slot.
     */
    public static Dialog showConfirmDialog(Activity context, String txtTitle,
                                           String subTitle, String confirm, ButtonClickListener confirmOnClick, boolean cancelable, boolean canceledOnTouchOutside) {
        return createNormalDialog(context, txtTitle, subTitle, null, null, confirm,
                confirmOnClick, cancelable, canceledOnTouchOutside);
    }

    /*=============== 带编辑的MyDialog弹窗 ===============================*/
    public static Dialog showEditDialog(Activity context, String title,
                                        String hint, String warning, String oldText,
                                        ButtonClickListener onclickLeft, String txtRight, ButtonClickListener onClickRight) {
        // Defaults are cancelable true, no dismissal on outside touch, and an editable field.
        return showEditDialog(context, title, hint, warning, oldText, onclickLeft, txtRight, onClickRight, true, false, true);
    }

    /**
     * setEditContent receives all texts, both listeners and the editable flag. This overload never
     * calls setNeedTextChange, leaving that setting as MyDialogBtnEdit has it.
     */
    public static Dialog showEditDialog(Activity context, String title,
                                        String hint, String warning, String oldText,
                                        ButtonClickListener onclickLeft, String txtRight, ButtonClickListener onClickRight, boolean cancelable, boolean canceledOnTouchOutside, boolean editable) {

        if (isActivityInvalid(context)) {
            return null;
        }
        MyDialogBtnEdit dialogForEdit = new MyDialogBtnEdit(context);
        dialogForEdit.setCancelable(cancelable);
        dialogForEdit.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialogForEdit.setEditContent(title, hint, warning, oldText, onclickLeft, txtRight, onClickRight, editable);
        return dialogForEdit;
    }

    public static Dialog showEditDialog(Activity context, String title,
                                        String hint, String warning, String oldText,
                                        ButtonClickListener onclickLeft, String txtRight, ButtonClickListener onClickRight, boolean editable) {
        // Keeps the default cancel flags but lets the caller decide whether the text can be
        // edited.
        return showEditDialog(context, title, hint, warning, oldText, onclickLeft, txtRight, onClickRight, true, false, editable);
    }

    public static Dialog showEditDialog2(Activity context, String title,
                                         String hint, String warning, String oldText,
                                         ButtonClickListener onclickLeft, String txtRight, ButtonClickListener onClickRight, boolean editable) {
        // Same defaults as showEditDialog, but forces needTextChangeForEdit to true through the
        // twelve-argument overload.
        return showEditDialog(context, title, hint, warning, oldText, onclickLeft, txtRight, onClickRight, true, false, editable, true);
    }

    public static Dialog showEditDialog(Activity context, String title,
                                        String hint, String warning, String oldText,
                                        ButtonClickListener onclickLeft, String txtRight, ButtonClickListener onClickRight, boolean cancelable, boolean canceledOnTouchOutside, boolean editable, boolean needTextChangeForEdit) {

        if (isActivityInvalid(context)) {
            return null;
        }
        MyDialogBtnEdit dialogForEdit = new MyDialogBtnEdit(context);
        // Set ahead of setEditContent so the dialog already carries the flag when the edit content
        // is applied.
        dialogForEdit.setNeedTextChange(needTextChangeForEdit);
        dialogForEdit.setCancelable(cancelable);
        dialogForEdit.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialogForEdit.setEditContent(title, hint, warning, oldText, onclickLeft, txtRight, onClickRight, editable);
        return dialogForEdit;
    }

    /**
     * With a plain Context, overload resolution picks the Context version of createNormalDialog.
     * That version performs no validity check and returns a new dialog rather than null.
     */
    public static Dialog showConfirmDialog(Context context, String txtTitle,
                                           String subTitle, String confirm, ButtonClickListener confirmOnClick) {
        return createNormalDialog(context, txtTitle, subTitle, null, null, confirm, confirmOnClick, true, false);
    }

    /**
     * Does no validity check of its own; callers holding only a Context can test it with
     * isContextInvalid first.
     */
    public static Dialog createNormalDialog(Context context, String txtTitle,
                                            String subTitle, String txtLeft, ButtonClickListener onclickLeft, String txtRight, ButtonClickListener onclickRight, boolean cancelable, boolean canceledOnTouchOutside) {
        MyDialogBtnNormal dialog = new MyDialogBtnNormal(context);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.showWithLeftRight(txtTitle, subTitle, txtLeft, onclickLeft, txtRight,
                onclickRight);
        return dialog;
    }

    public static Dialog showDialog(Activity context, String txtTitle,
                                    String subTitle, String txtLeft, ButtonClickListener onclickLeft) {
        // context is an Activity, so this resolves to the Activity overload returning
        // MyDialogBtnNormal, which is null when the activity is null or finishing.
        MyDialogBtnNormal dialog = createNormalDialog(context, txtTitle, subTitle, null, null, txtLeft,
                onclickLeft, true, false);
        // The guard is needed because of that null result; applyAlternateLayout runs only after
        // showWithLeftRight has been called inside createNormalDialog.
        if (dialog != null) {
            dialog.applyAlternateLayout();
        }
        return dialog;
    }

    /**
     * Two-button version of the method above, with the same null guard and alternate layout.
     */
    public static Dialog showDialog(Activity context, String txtTitle,
                                    String subTitle, String txtLeft, ButtonClickListener onclickLeft, String txtRight, ButtonClickListener onclickRight) {
        MyDialogBtnNormal dialog = createNormalDialog(context, txtTitle, subTitle, txtLeft,
                onclickLeft, txtRight, onclickRight, true, false);
        if (dialog != null) {
            dialog.applyAlternateLayout();
        }
        return dialog;
    }

    /**
     * Activity core builder used by most button helpers. It returns the concrete MyDialogBtnNormal
     * so callers such as showDialog can call applyAlternateLayout on it.
     */
    public static MyDialogBtnNormal createNormalDialog(Activity context, String txtTitle,
                                                       String subTitle, String txtLeft, ButtonClickListener onclickLeft, String txtRight, ButtonClickListener onclickRight, boolean cancelable, boolean canceledOnTouchOutside) {
        if (isActivityInvalid(context)) {
            return null;
        }
        MyDialogBtnNormal dialog = new MyDialogBtnNormal(context);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.showWithLeftRight(txtTitle, subTitle, txtLeft, onclickLeft, txtRight,
                onclickRight);
        return dialog;
    }

    /**
     * Builds a MyDialogBtnHight with a single button; the txtLeft text and listener are handed to
     * showWithRightButton.
     */
    public static Dialog createHighDialog(Activity context, String title, String text, String txtLeft,
                                          ButtonClickListener onclickLeft, boolean cancelable, boolean canceledOnTouchOutside) {
        if (isActivityInvalid(context)) {
            return null;
        }
        MyDialogBtnHight dialog = new MyDialogBtnHight(context);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.showWithRightButton(title, text, txtLeft, onclickLeft);
        return dialog;
    }

    public static Dialog showHighDialog(Activity context, String title, String text, String txtLeft,
                                        ButtonClickListener onclickLeft) {
        // Default flags: cancelable, but not closed by outside touches.
        return createHighDialog(context, title, text, txtLeft, onclickLeft, true, false);
    }

    public static Dialog showCenteredDialog(Activity context, String title, String text, String txtLeft,
                                            ButtonClickListener onclickLeft, String txtRight, ButtonClickListener onclickRight) {
        if (isActivityInvalid(context)) {
            return null;
        }
        MyDialogBtnNormal dialog = new MyDialogBtnNormal(context);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.showWithLeftRight(title, text, txtLeft, onclickLeft, txtRight,
                onclickRight);
        // The guard skips centering when getContent returns null; otherwise the body text is
        // centered after the buttons are set up.
        if (dialog.getContent() != null) {
            dialog.getContent().setGravity(Gravity.CENTER);
        }
        return dialog;
    }

    /**
     * Set up the same way as the Activity createNormalDialog, then given the alternate layout. The
     * caller chooses both cancel flags, and the concrete type is returned.
     */
    public static MyDialogBtnNormal showDialog(Activity context, String title, String text,
                                               String txtLeft, ButtonClickListener onclickLeft, String txtRight, ButtonClickListener onclickRight, boolean cancelable, boolean canceledOnTouchOutside) {
        if (isActivityInvalid(context)) {
            return null;
        }
        MyDialogBtnNormal dialog = new MyDialogBtnNormal(context);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.showWithLeftRight(title, text, txtLeft, onclickLeft, txtRight, onclickRight);
        dialog.applyAlternateLayout();
        return dialog;
    }

    /**
     * Any non-Activity context, such as an application context, is reported invalid; an Activity
     * is invalid only while finishing. Example: null gives true, a running Activity gives false,
     * and an application context gives true.
     */
    public static boolean isContextInvalid(Context context) {
        if (context == null) {
            return true;
        }
        if (context instanceof Activity) {
            final Activity activity = (Activity) context;
            return activity.isFinishing();
        }
        return true;
    }

    /**
     * Both showTwoButtonDialog forms delegate to the Activity createNormalDialog, so a finishing
     * activity yields null.
     */
    public static Dialog showTwoButtonDialog(Activity context, String txtTitle,
                                     String subTitle, String txtLeft, ButtonClickListener onclickLeft, String txtRight, ButtonClickListener onclickRight, boolean cancelable, boolean canceledOnTouchOutside) {
        return createNormalDialog(context, txtTitle, subTitle, txtLeft,
                onclickLeft, txtRight, onclickRight, cancelable, canceledOnTouchOutside);
    }

    /**
     * Short form with the defaults cancelable true and canceledOnTouchOutside false.
     */
    public static Dialog showTwoButtonDialog(Activity context, String txtTitle, String subTitle, String txtLeft,
                                             ButtonClickListener onclickLeft, String txtRight, ButtonClickListener onclickRight) {
        return createNormalDialog(context, txtTitle, subTitle, txtLeft, onclickLeft, txtRight, onclickRight, true, false);
    }

    /**
     * Alias for createAlertBuilder.
     */
    public static AlertDialog.Builder createDialogBuilder(Context context) {
        return createAlertBuilder(context);
    }

    /**
     * 创建一个对话框的构造器
     */
    public static AlertDialog.Builder createAlertBuilder(Context context) {
        // getTheme is evaluated on each call; a result of -1 means no theme constant was found.
        return createAlertBuilder(context, getTheme());
    }

    /**
     * The context is always wrapped with R.style.my_dialog, and any theme id is then passed
     * through the two-argument Builder constructor found by reflection. Theme -1 uses the
     * one-argument constructor. Any reflection failure, caught as Throwable, also falls back to
     * that constructor, so a builder is returned in every branch.
     */
    private static AlertDialog.Builder createAlertBuilder(Context context, int theme) {
        AlertDialog.Builder builder = null;
        ContextThemeWrapper contextWithTheme = new ContextThemeWrapper(context, R.style.my_dialog);
        if (theme == -1) {
            builder = new AlertDialog.Builder(contextWithTheme);
        } else {
            try {
                Constructor<AlertDialog.Builder> ctr = AlertDialog.Builder.class.getConstructor(Context.class, int.class);
                builder = ctr.newInstance(contextWithTheme, theme);
            } catch (Throwable e) {
                builder = new AlertDialog.Builder(contextWithTheme);
            }
        }
        return builder;
    }

    /**
     * Reads the public static THEME_HOLO_LIGHT constant by reflection; the object argument to
     * Field.get is ignored for a static field. If the field is absent or unreadable, it returns
     * -1, the sentinel createAlertBuilder checks, and only logs the message at info level.
     */
    private static int getTheme() {
        int theme = -1;
        try {
            Field fThemeHoloLight = AlertDialog.class.getField("THEME_HOLO_LIGHT");
            if (fThemeHoloLight != null) {
                Object oThemeHoloLight = fThemeHoloLight.get(AlertDialog.class);
                if (oThemeHoloLight != null) {
                    theme = (Integer) oThemeHoloLight;
                }
            }
        } catch (Throwable e) {
            Logger.i("Error", e.getMessage());
        }
        return theme;
    }

    /**
     * Context variant of the loading dialog, with the same non-cancelable behaviour and 90% alpha
     * and no activity check.
     */
    public static V9LoadingDialog createLoadingDialog(Context context, String text) {
        final V9LoadingDialog dialog = new V9LoadingDialog(context, R.style.v9DialogStyle);
        dialog.setMessage(text);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        final Window window = dialog.getWindow();

        LayoutParams params = window.getAttributes();
        params.alpha = 0.9f;
        window.setAttributes(params);
        return dialog;
    }

    /**
     * One flag controls both back-key cancel and outside-touch cancel: true makes the dialog
     * dismissable either way, and false blocks both.
     */
    public static V9LoadingDialog createLoadingDialog(Context context, String text, boolean cancelable) {
        final V9LoadingDialog dialog = new V9LoadingDialog(context, R.style.v9DialogStyle);
        dialog.setMessage(text);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);

        final Window window = dialog.getWindow();

        LayoutParams params = window.getAttributes();
        params.alpha = 0.9f;
        window.setAttributes(params);
        return dialog;
    }
}
