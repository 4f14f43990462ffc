/*
 * Lets the user pick a work status. The screen loads the system status list from the server and
 * marks the user's current status. A tapped status is saved through ChangeStatusRequest. On a
 * successful save it updates the in-memory Me profile, caches the status through StatusManager in
 * the background, sets RESULT_OK and finishes. Custom entries and the edit button open
 * StatusEditActivity for a result, and a RESULT_OK return from there also closes this screen.
 */
package com.galvonex.contact.status;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.dao.PersonCacheHelper;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.network.BackgroundTask;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.AnalyticsUtils;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.ToastUtils2;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.galvonex.contact.status.domain.StatusInfo;
import com.galvonex.contact.status.requests.ChangeStatusRequest;
import com.galvonex.contact.status.requests.GetSystemStatusRequest;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.ui.adapter.ContactStatusAdapter;
import com.galvonex.utils.dialog.DialogUtils;
import com.galvonex.utils.dialog.MyDialogBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PersonalWorkStatusActivity extends SwipeBackActivity {

    /**
     * Request code shared by both StatusEditActivity launches and checked in onActivityResult.
     */
    public final int requestCode = 1;

    private ListView listView;

    /**
     * This same list instance is handed to ContactStatusAdapter, so it is changed in place with
     * clear and addAll, never replaced, and each change is followed by notifyDataSetChanged.
     */
    List<StatusInfo> statusList;

    private ContactStatusAdapter statusAdapter;

    /**
     * The status shown as selected and the one saved on tap. It stays null when the user has no
     * status JSON.
     */
    private StatusInfo currentStatus;

    @Override
    protected void onPreCreateLayout() {
        super.onPreCreateLayout();
        titleBar.setTopTitle(getString(R.string.contact_workstatus));
        titleBar.setTopRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        titleBar.setRightBtnText(ResourceUtils.getString2(R.string.contact_edit_namecard_save));
        titleBar.setRightBtnStatus(View.INVISIBLE);
        titleBar.setTopRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The parameter shadows the field, so this.requestCode is needed for the comparison. A
        // null data Intent is ignored even with RESULT_OK.
        if (data != null && resultCode == RESULT_OK && requestCode == this.requestCode) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_personal_workstatus);
        initActionBar(this);
        // initViews must come before initAdapter, which attaches the adapter to listView. The
        // server load starts last, once the adapter exists to show its list.
        initViews();
        initAdapter();
        initListeners();
        loadSystemStatus(false);
    }

    private void initAdapter() {
        statusList = new ArrayList<>();
        statusAdapter = new ContactStatusAdapter(this, statusList);


        // The first selection comes from the status JSON cached on Me; the adapter receives null
        // when that is empty.
        String statusJson = Me.get().workStatusJson;
        if (!TextUtils.isEmpty(statusJson)) {
            currentStatus = new StatusInfo(statusJson);
        }
        statusAdapter.setSelectedStatus(currentStatus);

        statusAdapter.setOnStatusClickListener(new ContactStatusAdapter.StatusClickListener() {
            @Override
            public void onStatusEdit(int position, StatusInfo statusInfo) {
                AnalyticsUtils.trackEvent("custom_status_edit_button_click");
                Intent intent = new Intent();
                // The tapped status goes to the editor only when it has a type other than "third";
                // otherwise the editor opens with no status.
                if (statusInfo != null && !TextUtils.isEmpty(statusInfo.getType()) && !statusInfo.getType().equals("third")) {
                    intent.putExtra("intent_statusinfo", statusInfo);
                }
                intent.setClass(PersonalWorkStatusActivity.this, StatusEditActivity.class);
                startActivityForResult(intent, requestCode);
            }
        });
        listView.setAdapter(statusAdapter);
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.lv_workstatus);
    }

    private void initListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                StatusInfo info = statusList.get(i);
                if (info != null) {
                    // Tapping a "third" status closes the screen without sending anything.
                    if (!TextUtils.isEmpty(info.getType()) && info.getType().equals("third")) {

                        finish();
                        return;
                    }
                    // Built-in statuses are saved at once, while the custom entry opens the editor
                    // with that entry attached.
                    if (isNotCustomStatus(statusList.get(i))) {
                        trackStatusChoice(i);
                        currentStatus = statusList.get(i);
                        statusAdapter.setSelectedStatus(currentStatus);
                        statusAdapter.notifyDataSetChanged();
                        String status  = currentStatus.getStatus();
                        String type = currentStatus.getType();
                        // The busy tip appears only for the system status whose text equals the
                        // localized busy label, and only while the preference allows it. In that
                        // branch the save waits for the confirm button, which also turns the
                        // preference off so the tip is not shown again.
                        if (!TextUtils.isEmpty(status) && !TextUtils.isEmpty(type)
                                && type.equals("system")
                                && status.equals(getString(R.string.contact_status_type_busy))
                                && UserPrefs.getShowPersonStatusBusyTip()
                                ){
                            DialogUtils.showConfirmDialog(
                                    PersonalWorkStatusActivity.this,
                                    null,
                                    getString(R.string.contact_status_busy_tip_content),
                                    ResourceUtils.getString2(R.string.i_know_im),
                                    new MyDialogBase.ButtonClickListener() {
                                        @Override
                                        public void onBtnClick(View view) {
                                            UserPrefs.setShowPersonStatusBusyTip(false);
                                            saveStatus(currentStatus);
                                        }
                                    });
                        }else {
                            saveStatus(currentStatus);
                        }
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("intent_statusinfo", statusList.get(i));
                        intent.setClass(PersonalWorkStatusActivity.this, StatusEditActivity.class);
                        startActivityForResult(intent, requestCode);
                    }
                }

            }
        });
    }

    /**
     * Reads the user's person detail from the local cache off the main thread and copies its
     * status JSON onto Me. It then marks the matching status in the list.
     */
    private void loadPersonWorkStatus() {

        BackgroundTask.runInBackground(null, new BackgroundTask.NetworkTaskCallback<Object>() {
            // This field belongs to the callback, not the activity. run fills it, onSuccess passes
            // it to the adapter, and the activity's own currentStatus is not changed here.
            private StatusInfo currentStatus = null;

            @Override
            public void onError(Object o, AbsException exception) {
            }

            @Override
            public void onSuccess(Object o) {
                // Skip the list update when ActivityUtils reports that the activity is gone.
                if (ActivityUtils.isActivityGone(PersonalWorkStatusActivity.this)) {
                    return;
                }
                // With no cached status, or one without an emoji, the first list entry is marked
                // as selected. An empty list leaves the value as it is.
                if ((currentStatus == null || TextUtils.isEmpty(currentStatus.getEmoji())) && statusList != null && statusList.size() > 0) {
                    currentStatus = statusList.get(0);
                }

                statusAdapter.setSelectedStatus(currentStatus);
                statusAdapter.notifyDataSetChanged();
            }

            @Override
            public void run(Object o) throws AbsException {
                PersonDetail personDetail = PersonCacheHelper.getInstance().getPersonDetail(Me.get().id);
                String workStatusJson;
                // Without a cached person detail nothing changes, and Me keeps its previous status
                // JSON.
                if (personDetail != null) {
                    workStatusJson = personDetail.workStatusJson;
                    Me.get().setWorkStatusJson(workStatusJson);
                    if (!TextUtils.isEmpty(workStatusJson)) {
                        currentStatus = new StatusInfo(workStatusJson);
                    }
                }
            }
        });


    }

    /**
     * Returns false only when the type is "custom" and the status text equals the localized custom
     * label. A null status or a missing field counts as not custom, so type "custom" with any
     * other text is saved directly.
     */
    private boolean isNotCustomStatus(StatusInfo statusInfo) {
        if (statusInfo == null) {
            return true;
        }
        String type = statusInfo.getType();
        String status = statusInfo.getStatus();
        return !(!TextUtils.isEmpty(type) && !TextUtils.isEmpty(status)
                && type.equals("custom")
                && status.equals(ResourceUtils.getString2(R.string.contact_status_custom)));
    }

    private void saveStatus(final StatusInfo statusInfo) {
        if (statusInfo == null) {
            return;
        }
        ChangeStatusRequest request = new ChangeStatusRequest(new Response.ResponseCallback<Void>() {
            @Override
            protected void onError(NetworkException error) {
                ToastUtils2.showErrorToast(PersonalWorkStatusActivity.this, error.getErrorMessage());
            }

            @Override
            protected void onSuccess(Void aVoid) {
                //重新生成完整的个人状态数据，以保存到本地。
                if (TextUtils.isEmpty(statusInfo.getJsonObject())) {
                    //肯定不是第三方状态，自己生成状态json字符串，以供本地缓存
                    JSONObject jo = new JSONObject();
                    try {
                        jo.put("eid", Me.get().open_eid);
                        jo.put("epersonIdid", Me.get().id);
                        jo.put("status", statusInfo.getStatus());
                        jo.put("emoji", statusInfo.getEmoji());
                        jo.put("type", statusInfo.getType());
                        statusInfo.setJsonObject(jo.toString());
                    } catch (Exception e) {
                    }
                }
                // Me is updated only after the server accepts the change; a failed request shows
                // the error toast and leaves the previous status in place.
                Me.get().setWorkStatusJson(statusInfo.getJsonObject());
                cacheStatus(statusInfo);
                ToastUtils2.showSuccessToast(PersonalWorkStatusActivity.this, PersonalWorkStatusActivity.this.getString(R.string.contact_status_save_success));
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                PersonalWorkStatusActivity.this.finish();
            }
        });

        request.setStatusType(statusInfo.getType());
        request.setStatus(statusInfo.getStatus());
        request.setEmoji(statusInfo.getEmoji());

        NetworkManager.getInstance().sendRequest(request);
    }

    /**
     * Hands a one-element list to StatusManager.saveStatusList on a background thread; both
     * success and failure are ignored.
     */
    private void cacheStatus(final StatusInfo statusInfo) {
        BackgroundTask.runInBackground(null, new BackgroundTask.NetworkTaskCallback<Object>() {
            @Override
            public void onError(Object o, AbsException exception) {

            }

            @Override
            public void onSuccess(Object o) {
            }

            @Override
            public void run(Object o) throws AbsException {
                List<StatusInfo> newStatusList = new ArrayList<StatusInfo>();
                newStatusList.add(statusInfo);
                StatusManager.getInstance().saveStatusList(newStatusList);
            }
        });
    }


    /**
     * With switchToLastSelected true, the last returned status becomes selected, for example index
     * 4 of a five-item list. With false, the user's own status is looked up from the cache
     * instead.
     */
    private void loadSystemStatus(final boolean switchToLastSelected) {
        GetSystemStatusRequest request = new GetSystemStatusRequest(
                new Response.ResponseCallback() {
                    protected void onStatusListLoaded(List<StatusInfo> statusInfoList
                    ) {
                        if (statusInfoList != null && statusInfoList.size() > 0) {
                            statusList.clear();
                            statusList.addAll(statusInfoList);
                            if (switchToLastSelected) {
                                currentStatus = statusInfoList.get(statusInfoList.size() - 1);
                                statusAdapter.setSelectedStatus(currentStatus);
                            } else {
                                // This runs after statusList is filled, because its fallback
                                // selection takes the first entry of that list.
                                loadPersonWorkStatus();
                            }
                            statusAdapter.notifyDataSetChanged();

                        }
                    }

                    @Override
                    protected void onError(NetworkException error) {
                        ToastUtils2.showErrorToast(PersonalWorkStatusActivity.this, error.getErrorMessage());
                    }

                    @Override
                    protected void onSuccess(Object o) {
                        onStatusListLoaded((List<StatusInfo>) o);
                    }
                }
        );
        NetworkManager.getInstance().sendRequest(request);
    }

    /**
     * Positions 1 to 5 map to analytics events for the built-in statuses; position 0 and any other
     * position log nothing. For example, the fourth row, position 3, logs choose_vacation_status.
     */
    private void trackStatusChoice(int position){
        String eventName;
        switch (position){
            case 1:
                eventName = "choose_business_trip_status";
                break;
            case 2:
                eventName = "choose_meeting_status";
                break;
            case 3:
                eventName = "choose_vacation_status";
                break;
            case 4:
                eventName = "choose_out_status";
                break;
            case 5:
                eventName = "choose_busy_status";
                break;

            default:
                return;
        }
        AnalyticsUtils.trackEvent(eventName);
    }

}
