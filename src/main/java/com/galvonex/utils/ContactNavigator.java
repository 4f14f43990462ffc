package com.galvonex.utils;

import android.app.Activity;
import android.content.Intent;

import com.galvonex.contact.personselected.PersonContactsSelectActivity;

/**
 * Opens the contact picker for a result; the picked persons come back through ObjectHolder2.
 */
public final class ContactNavigator {

    private ContactNavigator() {
    }

    public static void selectPersonForResult(Activity activity, Boolean multipleChoice, int requestCode) {
        Intent intent = new Intent(activity, PersonContactsSelectActivity.class);
        intent.putExtra("is_multiple_choice", Boolean.TRUE.equals(multipleChoice));
        activity.startActivityForResult(intent, requestCode);
    }
}
