/*
 * Reports whether the device has any contacts. Without the READ_CONTACTS permission it calls
 * onNoContacts at once; otherwise it counts contacts on a background task. onHasContacts is called
 * only when the count is above zero. A zero count or a failed count leads to onNoContacts.
 */
package com.galvonex.contact.helper;

import android.Manifest;
import android.content.Context;

import com.melvenix.android.network.BackgroundTask;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.util.ContactHelper;
import com.galvonex.permission.PermissionUtils;

public class ContactPermissionChecker {
    private Context context;
    private ContactCountCallback callback;

    public ContactPermissionChecker(Context context, ContactCountCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public void loadContactCountIfPermitted() {
        if (PermissionUtils.hasPermission(
                context, Manifest.permission.READ_CONTACTS)) {
            loadContactCount();
        } else {
            callback.onNoContacts();
        }
    }

    private void loadContactCount() {
        BackgroundTask.runAsync(null, new BackgroundTask.NetworkTaskCallback<Object>() {
            // count is written by run on the background task and read by onSuccess. It lives on
            // the task object, so each load starts from zero.
            int count = 0;
            @Override
            public void run(Object result) throws AbsException {
                count = ContactHelper.getInstance(context).getContactCount();
            }

            @Override
            public void onFail(Object result, AbsException error) {
                callback.onNoContacts();
            }

            @Override
            public void onSuccess(Object result) {
                if (count > 0) {
                    callback.onHasContacts();
                } else {
                    callback.onNoContacts();
                }
            }
        });


    }

    /**
     * One of these two methods answers each call to loadContactCountIfPermitted.
     */
    public interface ContactCountCallback {
        void onHasContacts();
        void onNoContacts();
    }
}
