/*
 * Carries the intent and context for a selection screen. init reads the "ActionType" extra
 * (default 0) and the serializable "out_share_object" list, then checks the share objects against
 * the context. callback and autoClose are set by the caller, and autoClose starts as true.
 */
package com.galvonex.contact.personselected.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.galvonex.contact.personselected.contract.PersonSelectCallback;

import java.util.ArrayList;

public class PersonSelectParams {
    public Intent intent;
    public Context context;

    public ArrayList<Object> shareObjects;
    public int actionType;
    public PersonSelectCallback callback;
    public boolean autoClose;
    private final int requestCode = 9;

    public PersonSelectParams (Intent intent,Context context) {
        autoClose = true;
        this.intent = intent;
        this.context = context;
    }

    private void readIntent() {
        // The empty list is only a fallback: getSerializableExtra gives null when the extra is
        // absent, so shareObjects can end up null.
        shareObjects = new ArrayList<>();
        actionType = intent.getIntExtra("ActionType", 0);
        try {
            shareObjects = (ArrayList<Object>) intent.getSerializableExtra("out_share_object");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void checkShareObjects(Activity activity) {
        if (shareObjects != null && shareObjects.size() > 0) {
        }
    }

    public void setCallback(PersonSelectCallback callback) {
        this.callback = callback;
    }

    public void init () {
        readIntent();
        // context must be an Activity; any other Context makes this cast throw ClassCastException.
        checkShareObjects((Activity) context);
    }
}
