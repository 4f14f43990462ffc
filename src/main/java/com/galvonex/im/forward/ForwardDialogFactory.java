package com.galvonex.im.forward;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dornemex.eas.eclite.model.PersonDetail;

import java.util.List;

/**
 * Builds and shows a ForwardDialog. Targets are groups or persons (ForwardTarget); other objects
 * in the list are left out. Returns null, showing nothing, when there is no target or the context
 * is not a live Activity.
 */
public final class ForwardDialogFactory {

    private ForwardDialogFactory() {
    }

    /**
     * requestCode is the one the member picker for "@" mentions is started with; the caller hands
     * its result to ForwardDialog.handleResult.
     */
    public static ForwardDialog create(Context context, List<?> targets, Intent intent, int requestCode) {
        return create(context, targets, intent, requestCode, null);
    }

    public static ForwardDialog create(Context context, List<?> targets, Intent intent, int requestCode,
                                       ForwardDialog.ForwardDismissListener dismissListener) {
        return show(context, targets, intent, null, requestCode, null, dismissListener);
    }

    /**
     * persons are the people the messages go to; with no other target they are shown as the one
     * chat they make up. selectType is the picker's selection mode. Send hands the extra text to
     * the listener when one is given.
     */
    public static ForwardDialog create(Context context, List<?> targets, Intent intent, List<PersonDetail> persons,
                                       int selectType, ForwardDialog.ForwardDialogListener listener) {
        return create(context, targets, intent, persons, selectType, listener, null);
    }

    public static ForwardDialog create(Context context, List<?> targets, Intent intent, List<PersonDetail> persons,
                                       int selectType, ForwardDialog.ForwardDialogListener listener,
                                       ForwardDialog.ForwardDismissListener dismissListener) {
        return show(context, targets, intent, persons, 0, listener, dismissListener);
    }

    private static ForwardDialog show(Context context, List<?> targets, Intent intent, List<PersonDetail> persons,
                                      int requestCode, ForwardDialog.ForwardDialogListener listener,
                                      ForwardDialog.ForwardDismissListener dismissListener) {
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return null;
        }
        boolean hasTarget = false;
        if (targets != null) {
            for (Object target : targets) {
                hasTarget |= target instanceof ForwardTarget;
            }
        }
        if (!hasTarget && (persons == null || persons.isEmpty())) {
            return null;
        }
        ForwardDialog dialog = new ForwardDialog((Activity) context, targets, intent, persons, requestCode,
                listener, dismissListener);
        dialog.show();
        return dialog;
    }
}
