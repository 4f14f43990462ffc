/*
 * Sends new contacts, each a name and a mobile number, to the server in one batch request and
 * hands the returned PersonInfo list to a ContactCreateCallback. createContact wraps a single pair
 * in a list and delegates to createContacts. createContacts builds a JSON array of name and mobile
 * objects, tags the request with the registration source and source type given at construction,
 * and enqueues it on NetworkManager. A failed request shows its error message as a toast, and the
 * callback is called only on success.
 */
package com.galvonex.contact.helper;

import android.content.Context;

import com.melvenix.android.util.ToastUtils2;
import com.dornemex.eas.eclite.model.PersonInfo;
import com.galvonex.contact.domain.PhoneContactInfo;
import com.galvonex.contact.request.CreatebatchcontactuserRequest;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContactBatchCreator {
    private Context context;
    private ContactCreateCallback callback;
    private String regSource;
    private String regSourceType;

    /**
     * regSource and regSourceType are put on every request this instance sends.
     */
    public ContactBatchCreator(Context context, String regSource, String regSourceType,
            ContactCreateCallback callback) {
        this.context = context;
        this.regSource = regSource;
        this.regSourceType = regSourceType;
        this.callback = callback;
    }

    public void createContact(String name, String phone) {
        List<PhoneContactInfo> contacts = new ArrayList<>();
        PhoneContactInfo contact = new PhoneContactInfo();
        contact.setName(name);
        contact.setPhone(phone);
        contacts.add(contact);
        createContacts(contacts);
    }

    public void createContacts(List<PhoneContactInfo> contacts) {
        // Null or empty input sends nothing and never calls back.
        if (contacts == null || contacts.isEmpty()) {
            return;
        }

        // Any exception thrown while building or enqueueing is caught and dropped, so the caller
        // then gets neither a callback nor a toast.
        try {
            // One object per contact, for example [{"name":"Ann","mobile":"123"}], passed to the
            // request as the user string.
            JSONArray CreateArray = new JSONArray();
            for (int i = 0; i < contacts.size(); i++) {
                JSONObject jsonOBJ = new JSONObject();
                jsonOBJ.put("name", contacts.get(i).getName());
                jsonOBJ.put("mobile", contacts.get(i).getPhone());
                CreateArray.put(jsonOBJ);
            }
            Response.ResponseCallback<List<PersonInfo>> responseCallback = new Response.ResponseCallback<List<PersonInfo>>() {
                @Override
                protected void onFail(NetworkException e) {
                    ToastUtils2.showToast(context, e.getErrorMessage());
                }

                @Override
                protected void onSuccess(List<PersonInfo> personInfos) {
                    handleResult(personInfos);
                }

                protected void handleResult(List<PersonInfo> result) {
                    callback.onCreated(result);
                }
            };
            CreatebatchcontactuserRequest request = new CreatebatchcontactuserRequest(responseCallback);
            request.setRegSource(regSource);
            request.setRegSourceType(regSourceType);
            request.setUserStr(CreateArray);
            NetworkManager.getInstance().enqueue(request);
        } catch (Exception e) {
        }
    }


    /**
     * Receives the PersonInfo list the server returns for the batch.
     */
    public interface ContactCreateCallback {
        void onCreated(List<PersonInfo> responses);
    }
}
