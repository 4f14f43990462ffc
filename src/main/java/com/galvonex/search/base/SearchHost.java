/*
 * Declares what the search pages need from the host app: person and group lookups, group
 * participants, scan handling, opening app pages, returning a chosen result, saving bitmaps and
 * image-mode checks. Person loading and selection answer later through PersonCallback, while
 * getPersonDetail, loadGroup, loadPaticipant and getSinglePerson return their values directly.
 */
package com.galvonex.search.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.galvonex.search.data.SearchDataSource;
import com.galvonex.search.entity.SearchInfo;

import java.util.List;

/**
 * Lookups and navigation that search pages call into. The implementation is registered through
 * SearchManager.setService.
 */
public interface SearchHost {

    /**
     * Receives the person chosen through loadPerson or selectPerson.
     */
    interface PersonCallback {
        void onPersonSelected(PersonDetail person);
    }

    SearchDataSource getSearchDataSource();

    void handleScanResult(Activity activity, String url);

    PersonDetail getPersonDetail(String userId);

    void openAppPage(Context context, String from, String appId, String shareParam);

    Group loadGroup(String groupId);

    void selectGroupPerson(Activity activity, String groupId);

    void returnSearchResult(Activity activity, SearchInfo searchInfo);

    void saveBitmap(Context context, Bitmap bitmap, String yzjFileTyepe);

    List<PersonDetail> loadPaticipant(String groupId);

    PersonDetail getSinglePerson(Group group);

    void loadPerson(Context context, String userId, PersonCallback callBack);

    void selectPerson(Activity activity, PersonCallback callBack);

    int computeImageModeFlags(String imagePath, boolean isGif);

    int computeImageMode(String imagePath);
}
