/*
 * Holds the meeting creator's PersonDetail for the end screen in LiveData scoped to the activity,
 * so a recreated activity gets the same instance. loadCreatorDetail asks ContactManager's person
 * helper for that uid and publishes each result.
 */
package com.galvonex.meeting.common.end;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProviders;
import android.support.v4.app.FragmentActivity;

import com.dornemex.eas.eclite.model.PersonDetail;
import com.galvonex.meeting.common.service.ContactManager;
import com.galvonex.meeting.common.service.PersonHelper;

public class MeetingEndViewModel extends ViewModel {

    /**
     * Repeated calls for one activity return the same instance, so the observer and the loader
     * share one LiveData.
     */
    public static MeetingEndViewModel forActivity(FragmentActivity activity) {
        return ViewModelProviders.of(activity).get(MeetingEndViewModel.class);
    }

    private MutableLiveData<PersonDetail> detailLiveData = new MutableLiveData<>();

    MutableLiveData<PersonDetail> getDetailLiveData() {
        return detailLiveData;
    }

    void loadCreatorDetail(String creatorUid) {
        ContactManager.getInstance().getPersonHelper().getPersonDetail(creatorUid, new PersonHelper.Callback() {
            @Override
            public void onResult(PersonDetail detail) {
                // setValue requires the main thread, so the helper's callback is expected to
                // arrive there.
                detailLiveData.setValue(detail);
            }
        });
    }
}
