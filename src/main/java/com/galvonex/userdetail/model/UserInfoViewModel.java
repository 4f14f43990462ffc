/*
 * Loads the data behind a person detail screen and exposes it through two LiveData holders: one
 * for a person's info and one for the contacts visible for a person id. Each load builds a request
 * with an inline callback and enqueues it on the shared NetworkManager. The callback writes the
 * result into its holder, or null on failure, and shows the error message as a toast. Nothing is
 * cached between calls, so each call issues a new request.
 */
package com.galvonex.userdetail.model;

import android.app.Application;
import android.widget.Toast;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.melvenix.android.data.prefs.TeamPrefs;
import com.dornemex.eas.eclite.model.PersonInfo;
import com.dornemex.emp.prefs.EmpAccountManager;
import com.galvonex.account.login.LoginContact;
import com.galvonex.common.util.CollectionUtils2;
import com.galvonex.log.Logger;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.request.GetPersonInfoRequest;
import com.galvonex.userdetail.source.remote.GetVisibleContactRequest;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;

public class UserInfoViewModel extends AndroidViewModel {

    private MutableLiveData<PersonInfo> personInfoLiveData = new MutableLiveData<>();
    private MutableLiveData<List<LoginContact>> contactsLiveData = new MutableLiveData<>();

    public void loadVisibleContacts(String id) {
        // Returns without a request and without touching the holder when the HR sync flag is off,
        // so observers keep whatever value they already had.
        if (!TeamPrefs.isHrSyncOver()) {
            Logger.w("case return :: isOpenHrSyncOver is false");
            return;
        }
        GetVisibleContactRequest request = new GetVisibleContactRequest(
                new Response.ResponseCallback<List<LoginContact>>() {
                    @Override
                    protected void onSuccess(List<LoginContact> contacts) {
                        onContactsLoaded(contacts);
                    }

                    @Override
                    protected void onFail(NetworkException error) {
                        // On failure observers receive null, and the toast is shown only when an
                        // error object is present.
                        if (contactsLiveData != null) {
                            contactsLiveData.setValue(null);
                        }
                        if (error != null) {
                            Toast.makeText(getApplication(), error.getErrorMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    private void onContactsLoaded(List<LoginContact> contacts) {
                        if (contactsLiveData != null) {
                            contactsLiveData.setValue(contacts);
                        }
                    }
                }
        );
        // The id has to be set before enqueue so the request body carries it.
        request.id = id;
        NetworkManager.getInstance().enqueue(request);
    }

    public MutableLiveData<PersonInfo> getPersonInfoLiveData() {
        return personInfoLiveData;
    }

    public MutableLiveData<List<LoginContact>> getContactsLiveData() {
        return contactsLiveData;
    }

    public UserInfoViewModel(Application application) {
        super(application);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
    }

    public void loadPersonInfo(String... personIds) {
        List<String> list = Arrays.asList(personIds);
        GetPersonInfoRequest request = new GetPersonInfoRequest(new Response.ResponseCallback<List<PersonInfo>>() {

            @Override
            protected void onSuccess(List<PersonInfo> personInfos) {
                onPersonInfoLoaded(personInfos);
            }

            private void onPersonInfoLoaded(List<PersonInfo> personInfos) {
                // An empty or null result leaves the holder unchanged, whereas a failure posts
                // null. Only the first person in the list is published, even when several ids were
                // requested.
                if (CollectionUtils2.isEmpty(personInfos)) {
                    return;
                }
                PersonInfo model = personInfos.get(0);
                if (personInfoLiveData != null) {
                    personInfoLiveData.setValue(model);
                }
            }

            @Override
            protected void onFail(NetworkException error) {
                if (personInfoLiveData != null) {
                    personInfoLiveData.setValue(null);
                }
                if (error != null) {
                    Toast.makeText(getApplication(), error.getErrorMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The ids are sent as one JSON array string together with the account's open token; for
        // example loadPersonInfo("a", "b") sends ["a","b"].
        request.setParams(EmpAccountManager.getInstance().getOpenToken(), new JSONArray(list).toString());
        NetworkManager.getInstance().enqueue(request);
    }

}
