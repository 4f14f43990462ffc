package com.galvonex.pconline;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;

import java.util.Map;

import org.json.JSONArray;

/**
 * Loads the desktop online state of a set of persons for a screen; the map of person id to
 * online arrives through {@link #getOnlineLiveData()}. A failed request leaves the last map.
 */
public class PcOnlineViewModel extends ViewModel {
    private final MutableLiveData<Map<String, Boolean>> onlineLiveData = new MutableLiveData<>();
    private JSONArray persons = new JSONArray();

    public LiveData<Map<String, Boolean>> getOnlineLiveData() {
        return onlineLiveData;
    }

    public void setPersons(JSONArray persons) {
        this.persons = persons;
    }

    public void loadOnlineStatus() {
        if (persons == null || persons.length() == 0) {
            return;
        }
        PcOnlineRequest request = new PcOnlineRequest(new Response.ResponseCallback<Map<String, Boolean>>() {
            @Override
            protected void onSuccess(Map<String, Boolean> result) {
                onlineLiveData.setValue(result);
            }
        });
        request.setPersons(persons);
        NetworkManager.getInstance().enqueue(request);
    }
}
