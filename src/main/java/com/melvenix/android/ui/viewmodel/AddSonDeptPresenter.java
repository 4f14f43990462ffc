/*
 * Backs a person-selection screen that edits the visibility settings of an org unit. It converts
 * person lists into id lists, comma-joined ids or names, and turns PersonDetail records into
 * PersonInfo2 objects. It also loads and saves those settings and fetches a group id through the
 * shared NetworkManager, whose requests answer through callbacks. Load and group-id results go to
 * the GroupCallback passed to setView, which must be set before a response arrives because the
 * callbacks call it directly. A successful save closes the hosting activity with RESULT_OK, so the
 * constructor requires an Activity as its context and throws ClassCastException for any other.
 */
package com.melvenix.android.ui.viewmodel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.melvenix.android.ui.callback.GroupCallback;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.ToastUtils2;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.galvonex.contact2.PersonInfo2;
import com.galvonex.contact2.VisibilitySettings;
import com.galvonex.domain.GroupAdminInfo;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.request.GetGroupIdRequest;
import com.galvonex.request.GetSecretInfoRequest;
import com.galvonex.request.SaveSecretInfoRequest;

import java.util.ArrayList;
import java.util.List;

public class AddSonDeptPresenter implements PersonSelectViewModel {
    private Context context;
    private Activity activity;

    public AddSonDeptPresenter(Context context) {
        this.context = context;
        this.activity = (Activity) context;
    }

    private GroupCallback view;

    @Override
    public void setView(GroupCallback view) {
        this.view = view;
    }

    @Override
    public void start() {

    }

    @Override
    public ArrayList<String> getPersonIds(List<PersonInfo2> personInfo2s) {
        // Null or empty input returns null, not an empty list, so callers must check for null. Ids
        // keep the input order, and duplicates are kept.
        if (personInfo2s != null && personInfo2s.size() > 0) {
            ArrayList<String> pids = new ArrayList<>();
            for (int i = 0; i < personInfo2s.size(); i++) {
                pids.add(personInfo2s.get(i).getPersonId());
            }
            return pids;
        }
        return null;
    }

    @Override
    public String getPersonNames(List<PersonInfo2> personInfo2s) {
        // Null gives "". Entries with an empty name are skipped, and a comma is written only when
        // text is already present, so names "Ann", "", "Bo" give "Ann,Bo" with no stray comma.
        if (personInfo2s == null) {
            return "";
        }
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < personInfo2s.size(); i++) {
            if (!StringUtils2.isEmpty(personInfo2s.get(i).getName())) {
                if (stringBuilder.length() > 0) {
                    stringBuilder.append(",");
                }
                stringBuilder.append(personInfo2s.get(i).getName());
            }
        }
        return stringBuilder.toString();
    }

    @Override
    public String joinPersonIds(List<PersonInfo2> personInfo2s) {
        if (personInfo2s == null) {
            return "";
        }
        // Unlike getPersonNames, every id is written, including empty ones, and a comma follows
        // each id except the last: ids a, b, c give "a,b,c" and an empty list gives "".
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < personInfo2s.size(); i++) {
            stringBuilder.append(personInfo2s.get(i).getPersonId());
            if (i != personInfo2s.size() - 1) {
                stringBuilder.append(",");
            }
        }
        return stringBuilder.toString();
    }

    @Override
    public List<PersonInfo2> toPersonInfos(List<PersonDetail> personDetails) {
        // The result is never null; null or empty input yields an empty list.
        List<PersonInfo2> personInfo2s = new ArrayList<>();
        if (personDetails != null && personDetails.size() > 0) {
            for (int i = 0; i < personDetails.size(); i++) {
                PersonInfo2 personInfo = new PersonInfo2();
                // When the name is empty the default phone is shown instead, so a person with no
                // name appears by number.
                personInfo.setName(StringUtils2.isEmpty(personDetails.get(i).name) ? personDetails.get(i).defaultPhone : personDetails.get(i).name);
                personInfo.setPersonId(personDetails.get(i).id);
                personInfo.setPhotoUrl(StringUtils2.isEmpty(personDetails.get(i).photoUrl) ? "" : personDetails.get(i).photoUrl);
                personInfo2s.add(personInfo);
            }
        }
        return personInfo2s;
    }

    @Override
    public void loadSecretInfo(String eid, String oid) {
        // Both ids are required. If either is empty, no request is sent and the view gets no
        // callback at all.
        if (StringUtils2.isEmpty(eid) || StringUtils2.isEmpty(oid)) {
            return;
        }
        GetSecretInfoRequest getSecretInfoRequest = new GetSecretInfoRequest(new Response.ResponseCallback() {
            @Override
            protected void onSuccess(Object data) {
                // The raw callback hands back an Object, which is cast here on the assumption that
                // this request parses into VisibilitySettings.
                VisibilitySettings settings = (VisibilitySettings) data;
                handleSettings(settings);
            }

            @Override
            protected void onError(NetworkException error) {
                // A load error only shows a toast; the view is not told and keeps its current
                // state.
                ToastUtils2.showToast(context, error.getErrorMessage());
            }

            protected void handleSettings(VisibilitySettings settings) {
                if (settings != null) {
                    // The view gets three calls in this order: hidden members, then the visible
                    // list, then the status flags. A null settings object produces none of them.
                    view.onMembersLoaded(settings.hidetype,settings.hidePerson);
                    view.onListLoaded(settings.visitype,settings.visiPerson);
                    view.onStatusChanged(settings.isSecret,settings.msgNew,settings.isFeeStart);
                }
            }
        });
        getSecretInfoRequest.setEid(eid);
        getSecretInfoRequest.setOrgId(oid);
        NetworkManager.getInstance().submit(getSecretInfoRequest);
    }

    @Override
    public void saveSecretInfo(String eid, String orgId, String orgName, String adminId, String hidetype, String hidePerson, String visitype, String visiPerson) {
        // Only orgId is checked. eid, adminId and the other fields are sent as given, even when
        // empty.
        if (StringUtils2.isEmpty(orgId)) {
            return;
        }
        SaveSecretInfoRequest request = new SaveSecretInfoRequest(new Response.ResponseCallback<Void>() {
            @Override
            protected void onSuccess(Void data) {
                // An empty Intent goes back with RESULT_OK, so the caller learns only that the
                // save succeeded.
                Intent intent = new Intent();
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            }

            @Override
            protected void onError(NetworkException error) {
                // On failure the activity stays open, so the user can retry after the toast.
                ToastUtils2.showToast(context, error.getErrorMessage());
            }
        });
        request.setAdminUserId(adminId);
        request.setEid(eid);
        request.setHidePerson(hidePerson);
        request.setOrgId(orgId);
        request.setOrgName(orgName);
        request.setVisitype(visitype);
        request.setHidetype(hidetype);
        request.setVisiPerson(visiPerson);
        NetworkManager.getInstance().submit(request);
    }

    @Override
    public void loadGroupId(String orgId) {
        // An empty orgId returns without calling showHint, unlike the failure paths below, which
        // do call it.
        if (StringUtils2.isEmpty(orgId)) {
            return;
        }
        GetGroupIdRequest request = new GetGroupIdRequest(new Response.ResponseCallback() {
            @Override
            protected void onSuccess(Object data) {
                GroupAdminInfo info = (GroupAdminInfo) data;
                handleGroupInfo(info);
            }

            protected void handleGroupInfo(GroupAdminInfo info) {
                // Each response calls showHint once: with the group id when it is present,
                // otherwise with "". onError below also sends "", so the view is cleared the same
                // way on a network error.
                if (info != null && !StringUtils2.isEmpty(info.getGroupId())) {
                    view.showHint(info.getGroupId());
                } else {
                    view.showHint("");
                }
            }

            @Override
            protected void onError(NetworkException error) {
                view.showHint("");
            }
        });

        request.setOrgId(orgId);
        NetworkManager.getInstance().submit(request);
    }
}
