/*
 * Lets the user pick one of a person's phone numbers and dials the chosen one. callPhone requests
 * the number list by person id, falls back to the person's default phone when the request fails or
 * returns nothing, and passes the result to showCallDialog, whose selection goes to PhoneDialer.
 * attachView must run first, because both the dialog and the dialer use the Activity it stores.
 */
package com.galvonex.ui.presenter;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.dornemex.eas.eclite.commons.PhoneDialer;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.galvonex.account.login.LoginContact;
import com.galvonex.common.util.CollectionUtils2;
import com.galvonex.contact.request.ViewCallPhoneRequest;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.ui.view2.EmptyListener;
import com.galvonex.userdetail.ui.UserCallDialog;

import java.util.ArrayList;
import java.util.List;

public class CallPhonePresenter {
    private Activity mAct;
    private EmptyListener view;

    public void attachView(EmptyListener view){
        this.view = view;
        // The listener passed in must itself be an Activity, and showCallDialog also casts it to
        // FragmentActivity, so any other implementation fails with a ClassCastException.
        mAct = (Activity)view;
    }

    public void callPhone(final PersonDetail personDetail) {


        ViewCallPhoneRequest request = new ViewCallPhoneRequest(new Response.DataCallback<List<LoginContact>>() {

            @Override
            protected void onError(NetworkException e) {
                List<LoginContact> contactList = new ArrayList<>();
                // A failed request still opens the dialog, with one entry whose label is a fixed
                // prefix plus defaultPhone and which dials defaultPhone.
                contactList.add(new LoginContact("手机 " + personDetail.defaultPhone, personDetail.defaultPhone));
                showCallDialog(contactList);
            }

            @Override
            protected void onSuccess(List<LoginContact> contactList) {
                List<LoginContact> callList = new ArrayList<>();
                if (!CollectionUtils2.isEmpty(contactList)) {
                    for (final LoginContact tmp : contactList) {
                        // The label joins name and value with a space, so name "Office" and value
                        // "123" show as "Office 123", while dialing still uses the bare value.
                        LoginContact contact = new LoginContact(tmp.name + " " + tmp.value, tmp.value);
                        callList.add(contact);
                    }
                } else {
                    callList.add(new LoginContact("手机 " + personDetail.defaultPhone, personDetail.defaultPhone));
                }
                showCallDialog(callList);
            }
        });
        request.setPersonId(personDetail.id);
        NetworkManager.getInstance().enqueue(request);
    }

    private void showCallDialog(final List<LoginContact> contacts) {
        UserCallDialog userCallDialog = UserCallDialog.newInstance();
        userCallDialog.setOnSelectListener(new UserCallDialog.OnSelectListener() {
            @Override
            public void onSelect(int index) {
                // index is a position in contacts, the same list given to setSource, so the chosen
                // row maps straight to its number.
                PhoneDialer.dial(mAct, contacts.get(index).value);
            }
        }).setSource(contacts)
                .show(((FragmentActivity) mAct).getSupportFragmentManager(), UserCallDialog.class.getCanonicalName());
    }
}
