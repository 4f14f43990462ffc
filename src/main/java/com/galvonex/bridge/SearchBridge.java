/*
 * Implements the search module's host interface by delegating to app-side helpers: image mode
 * computation, scanning, group and person caches, gallery saving, web app pages and the search
 * data source. Person picking goes through Router. A single pick is returned through the caller's
 * PersonCallback, read from the ObjectHolder2 singleton rather than from the route result. A
 * group-member pick is broadcast as a GroupPersonSelectedEvent on the default EventBus instead of
 * being returned to the caller. Results from a forwarding search are sent back only when the
 * activity is a SearchForwardingSelectActivity.
 */
package com.galvonex.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;

import com.melvenix.android.dao.XTMessageDataHelper;
import com.melvenix.android.util.ImageSaveUtils;
import com.melvenix.android.util.ObjectHolder2;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.model.helper.GroupCursorHelper;
import com.dornemex.eas.eclite.ui.image.lib.ImageUitls;
import com.galvonex.contact.domain.PersonContactResultBackType;
import com.galvonex.framework.router.Router;
import com.galvonex.framework.router.RouterCallback;
import com.galvonex.framework.router.RouterResultCallback;
import com.galvonex.scan.ScanSuccessUtil;
import com.galvonex.search.base.SearchHost;
import com.galvonex.search.data.SearchDataSource;
import com.galvonex.search.data.SearchRepository;
import com.galvonex.search.entity.SearchInfo;
import com.galvonex.search.forwardingselect.SearchForwardingSelectActivity;
import com.galvonex.search.ingroup.event.GroupPersonSelectedEvent;
import com.galvonex.utils.PersonLoader;
import com.galvonex.web.ui.WebLauncher;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

public class SearchBridge implements SearchHost {

    /**
     * Created in the constructor and reused across calls; getSearchDataSource rebuilds it if it is
     * null.
     */
    private SearchDataSource searchAdapter;


    public SearchBridge() {
        searchAdapter = new SearchRepository();
    }

    @Override
    public int computeImageMode(String imagePath) {
        // Passes false for the extra flag, so every search image uses the same fixed mode setting.
        return ImageUitls.computeMode(imagePath, false);
    }

    @Override
    public int computeImageModeFlags(String imagePath, boolean isGif) {
        return ImageUitls.computeModeFlags(imagePath, false, false, isGif);
    }

    @Override
    public void handleScanResult(Activity activity, String url) {
        // Builds a new ScanSuccessUtil bound to this activity for each scan result.
        ScanSuccessUtil scanSuccessUtil = new ScanSuccessUtil(activity);
        scanSuccessUtil.handleResult(url);
    }

    @Override
    public PersonDetail getSinglePerson(Group group) {
        return GroupCursorHelper.getSinglePerson(group);
    }

    @Override
    public List<PersonDetail> loadPaticipant(String groupId) {
        return XTMessageDataHelper.loadPaticipant(groupId);
    }

    @Override
    public void saveBitmap(Context context, Bitmap bitmap, String yzjFileTyepe) {
        ImageSaveUtils.saveBitmapToGallery(context, bitmap, yzjFileTyepe);
    }

    @Override
    public void openAppPage(Context context, String from, String appId, String shareParam) {
        WebLauncher.openAppPage(context, from, appId, shareParam);
    }

    @Override
    public void selectPerson(Activity activity, final SearchHost.PersonCallback callBack) {
        Bundle bundle = new Bundle();
        PersonContactResultBackType person = new PersonContactResultBackType();
        // Asks the person picker to hand back the chosen list; single choice and showing the
        // current user are enabled below.
        person.setNeedPersonListBack(true);
        bundle.putSerializable("personcontactselect_needresult_type", person);
        bundle.putBoolean("is_multiple_choice", false);
        bundle.putBoolean("intent_is_showMe", true);
        Router.build(activity, "cloudhub://person/select/data/back").withExtras(bundle).navigate(new RouterCallback() {

            @Override
            public void onRouteResult(boolean success, Object obj) {
                // Reads the picker's result from the shared ObjectHolder2 singleton rather than
                // from obj, so success and obj are not consulted.
                List<PersonDetail> selectResults = (List<PersonDetail>) ObjectHolder2.getInstance().getObject();
                // Cleared right after reading, so a later picker call cannot pick up this
                // selection.
                ObjectHolder2.getInstance().clear();
                // If the user cancels or picks nobody, the callback is not called at all;
                // otherwise only the first person is passed on.
                if (selectResults != null && selectResults.size() > 0) {
                    PersonDetail info = selectResults.get(0);
                    callBack.onPersonSelected(info);
                }
            }
        });
    }

    @Override
    public Group loadGroup(String groupId) {
        return Cache.loadGroup(groupId);
    }

    @Override
    public PersonDetail getPersonDetail(String userId) {
        return Cache.getPersonDetail(userId);
    }

    @Override
    public void loadPerson(Context context, String userId, final SearchHost.PersonCallback callBack) {
        new PersonLoader(context, userId, null, new PersonLoader.PersonLoadCallback() {

            @Override
            public void onLoaded(PersonDetail loadedPerson, String errorStr) {
                // The caller's callback is reached only from this path and gets the loader's
                // person as is.
                callBack.onPersonSelected(loadedPerson);
            }

            @Override
            public void onFailed(PersonDetail prsonDetail) {

            }
        }).loadPerson();
    }

    @Override
    public void selectGroupPerson(Activity activity, String groupId) {
        Bundle bundle = new Bundle();
        bundle.putString("groupId", groupId);
        // The result arrives through onResult as a Pair of the group and the chosen person.
        Router.build(activity, "cloudhub://group_person_one/select/data/back").withExtras(bundle).navigate(new RouterResultCallback() {
            public void onRouteData(Object obj) {
            }

            @Override
            public void onResult(boolean success, Object obj) {
                handleResult(success, (Pair<Group, PersonDetail>) obj);
            }

            public void handleResult(boolean isNeedBack, Pair<Group, PersonDetail> pair) {
                // success acts as the need-back flag; both it and a non-null pair are required
                // before anything is posted.
                if (isNeedBack && pair != null) {

                    // in an external group the current user is identified by the external id
                    String mePersonId;
                    // The external id is used only when the group is external and the chosen
                    // person is the current user, for example an external group plus Me.get().id
                    // equal to pair.second.id; in every other case the person's own id is posted.
                    if (pair.first != null && pair.first.isExtGroup() && TextUtils.equals(Me.get().id, pair.second.id)) {
                        mePersonId = Me.get().getExtId();
                    } else {
                        mePersonId = pair.second.id;
                    }

                    // Subscribers receive the person's name and the resolved id; nothing is
                    // returned to the caller.
                    EventBus.getDefault().post(new GroupPersonSelectedEvent(pair.second.name, mePersonId));
                }
            }
        });
    }

    @Override
    public SearchDataSource getSearchDataSource() {
        if (null == searchAdapter) {
            searchAdapter = new SearchRepository();
        }
        return searchAdapter;
    }

    @Override
    public void returnSearchResult(Activity activity, SearchInfo searchInfo) {
        // For any other activity the call does nothing.
        if (activity instanceof SearchForwardingSelectActivity) {
            Intent data = new Intent();
            // The SearchInfo travels under the "search_info" extra; the RESULT_OK result is set
            // before onIntentSelected receives the same Intent.
            data.putExtra("search_info", searchInfo);
            ((SearchForwardingSelectActivity) activity).setResult(Activity.RESULT_OK, data);
            ((SearchForwardingSelectActivity) activity).onIntentSelected(data);
        }
    }
}
