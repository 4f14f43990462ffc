package com.galvonex.search.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.galvonex.search.adapter.ResultAdapter;
import com.galvonex.search.entity.SearchInfo;

import java.util.List;

/**
 * Lookups and navigation that search pages call into. The implementation is registered through
 * SearchManager.setService.
 */
public interface SearchService {

    /**
     * Receives the person chosen through pickPerson or selectPerson.
     */
    interface PersonSelectListener {
        void onPersonSelected(PersonDetail person);
    }

    ResultAdapter getResultAdapter();

    void openGroup(Activity from, String groupId);

    PersonDetail getPersonDetail(String userId);

    void openChat(Activity from, String personId);

    Group loadGroup(String groupId);

    void openMessageDetail(Context from, String groupId, String messageId, String keyword);

    void openSearchInfo(Activity from, SearchInfo info);

    void shareImage(Context from, Bitmap bmp, String path);

    List<PersonDetail> loadPaticipant(String groupId);

    PersonDetail getSinglePerson(Group group);

    void pickPerson(Context from, String group, PersonSelectListener listener);

    void selectPerson(Activity from, PersonSelectListener listener);

    int getMemberType(String groupId, boolean isOpenGroup);

    int getGroupType(String groupId);
}
