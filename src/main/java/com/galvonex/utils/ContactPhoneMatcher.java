/*
 * Looks up a person on the server by the phone number on a business card. matchContactInfo sorts
 * the card's items with CompanyComparator and converts them to LoginContact entries. It keeps the
 * type "P" entries in the shared contacts field, picks a work-phone value, and passes it to
 * checkRelationshipByPhone, which enqueues a CheckRelationshipByPhoneRequest. Results reach
 * listener.onResult at once with null when there is no card or no number, and otherwise from the
 * request callback.
 */
package com.galvonex.utils;

import android.content.Context;

import com.pelrofen.sdk.ContactInfo;
import com.melvenix.android.util.ImageCaptureUtil;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.eas.eclite.model.PersonInfo;
import com.galvonex.account.login.LoginContact;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.request.CheckRelationshipByPhoneRequest;
import com.galvonex.ui.model.CompanyComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 根据名片信息中的电话查找对应的人员。
 *
 */

public class ContactPhoneMatcher {

    /**
     * Rebuilt on each matchContactInfo call and read by findPhoneContact, so findPhoneContact must
     * only run after the list has been filled.
     */
    List<LoginContact> contacts;

    public interface ResultCallback2 {
        void onResult(PersonInfo personInfo);
    }

    private Context context;
    private ResultCallback2 listener;
    private PersonInfo personInfo;

    public ContactPhoneMatcher(Context context, ResultCallback2 listener) {
        this.context = context;
        this.listener = listener;
    }


    /**
     * A contact whose type is null throws NullPointerException here, and matchContactInfo's catch
     * turns that into an empty phone number.
     */
    private void filterContactsByType(List<LoginContact> originalList, List<LoginContact> filteredList, String type) {
        for (LoginContact thisContact : originalList) {
            if (thisContact.type.equals(type)) {
                filteredList.add(thisContact);
            }
        }
    }

    /**
     * Returns the value of the first phone entry named WORK_PHONE, or "" when there is none. The
     * second pass runs only when that value is blank and also requires ImageCaptureUtil to accept
     * the number.
     */
    private String findPhoneContact() {
        String matchString = "";
        for (LoginContact thisPhone : contacts) {
            if (thisPhone.type.equals("P")) {
                if (thisPhone.name.equals(LoginContact.PhoneTypes.WORK_PHONE)) {
                    matchString = thisPhone.value;
                    break;
                }
            }
        }

        if (StringUtils2.isBlank(matchString)) {
            for (LoginContact thisPhone : contacts) {
                if (thisPhone.type.equals("P")) {
                    if (thisPhone.name.equals(LoginContact.PhoneTypes.WORK_PHONE)) {
                        if (ImageCaptureUtil.isValidPhoneNumber(thisPhone.value)) {
                            matchString = thisPhone.value;
                            break;
                        }
                    }
                }
            }
        }

        return matchString;
    }

    public void checkRelationshipByPhone(String phoneNumber) {
        if (StringUtils2.isEmpty(phoneNumber)) {
            listener.onResult(null);
            return;
        }
        CheckRelationshipByPhoneRequest request = new CheckRelationshipByPhoneRequest(
                new Response.ResponseCallback<PersonInfo>() {
                    @Override
                    protected void onSuccess(PersonInfo personInfo) {
                        handleResult(personInfo);
                    }

                    protected void handleResult(PersonInfo personInfo) {
                        listener.onResult(personInfo);
                    }

                    @Override
                    protected void onFail(NetworkException e) {
                        // Failure also reaches the listener, passing this instance's personInfo
                        // field rather than a server result.
                        listener.onResult(personInfo);
                    }
                });
        request.setPhone(phoneNumber);
        NetworkManager.getInstance().enqueue(request);
    }

    public void matchContactInfo(ContactInfo contactInfo) {
        if(contactInfo == null){
            listener.onResult(null);
            return;
        }
        String phoneToFind = "";
        try {
            ArrayList contactInfoList = contactInfo.getItems();
            // The sorted order decides which work phone findPhoneContact meets first.
            Collections.sort(contactInfoList, new CompanyComparator());

            List<LoginContact> originalContacts = LoginContact.dealwith(contactInfoList);

            contacts = new ArrayList<>();
            filterContactsByType(originalContacts, contacts, "P");
            phoneToFind = findPhoneContact();
        } catch (Exception e) {
        }

        // Runs even after an exception above; the number is then "" and the listener gets null
        // straight away.
        checkRelationshipByPhone(phoneToFind);
    }

}
