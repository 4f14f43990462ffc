/*
 * Connects the detail screen to storage and the server. It forwards Intent handling to
 * DetailModel, which calls back applyPageType and loadItemList, and turns model lists and stored
 * state into View2 calls. A meeting duration is saved through FocusPushRepository.setAttr;
 * workdays are saved with a SetMultiAttrRequest carrying the working days and the device time
 * zone. Only after a successful reply does it write the values locally, return the choice as an
 * activity result and close the screen; failures show a toast and leave the screen open.
 */
package com.galvonex.ui.activity.focuspush.detail;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.jgxxjs.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.util.ToastUtils2;
import com.galvonex.common.util.DateUtils;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.request.SetMultiAttrRequest;
import com.galvonex.ui.activity.focuspush.FocusPushRepository;
import com.galvonex.ui.activity.focuspush.FocusPushUtils;
import com.galvonex.ui.activity.focuspush.data.BaseConfigInfo;
import com.galvonex.ui.activity.focuspush.data.BaseFocusPushInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FocusPushDetailPresenter implements FocusPushContract.Presenter {
    private FocusPushContract.View2 view;
    private DetailModel model;

    public FocusPushDetailPresenter(FocusPushContract.View2 view) {
        this.view = view;
        // The model keeps this presenter to call it back, so both must exist before handleIntent
        // runs.
        this.model = new DetailModel(this);
    }

    public void finishWithResult(int resultCode, Intent data) {
        view.finishWithResult(resultCode, data);
    }

    @Override
    public int handleIntent(Intent intent) {
        return model.handleIntent(intent);
    }

    @Override
    public void exitFocusPush() {
        // The screen closes once the server has ended the focus mode.
        FocusPushRepository.getInstance().exitFocusPush(new Runnable() {
            @Override
            public void run() {
                closeView();
            }
        });
    }

    public void closeView() {
        view.closeView();
    }

    @Override
    public void refreshPanel() {
        // The stored meeting-mode flag alone picks the label shown; no request is made.
        boolean isWorking = FocusPushUtils.isMeetingMode();
        view.showOpenState(isWorking);
    }

    @Override
    public void saveDuration(final BaseConfigInfo duration) {
        // Sends the chosen option's index (1 to 3) as the meeting_duration attribute.
        String indexStr = String.valueOf(duration.getIndex());
        FocusPushRepository.getInstance().setAttr("meeting_duration", indexStr, new FocusPushRepository.FocusPushCallback() {
            @Override
            public void onResult(boolean success, BaseFocusPushInfo response, NetworkException error) {
                // A successful reply of any other type shows a generic error toast; a failure
                // without an error object shows nothing.
                if (success && response != null) {
                    if (TextUtils.equals(response.getType(), "meeting_duration")) {
                        // Stores the value echoed by the server, not the local index, then returns
                        // the picked item under extra_data_def_meeting_duration.
                        FocusPushUtils.saveMeetingDuration(response.getValue());
                        Intent data = new Intent();
                        data.putExtra("extra_data_def_meeting_duration", duration);
                        finishWithResult(Activity.RESULT_OK, data);
                        closeView();
                    } else {
                        ToastUtils2.showToastRes(MelvenixApplication.getContext(), R.string.ext_270);
                    }
                } else if (error != null) {
                    ToastUtils2.showToastText(MelvenixApplication.getContext(), error.getErrorMessage());
                }
            }
        });

    }

    @Override
    public void saveWorkdays(final String saveIndexes, final String currentWorkDays) {
        // The offset is read once, so the request and the local save use the same value.
        String currentTimeZone = DateUtils.getSystemZoneOffset();
        Map<String, String> resultMap = new HashMap<>();
        resultMap.put("working_day", currentWorkDays);
        resultMap.put("timezone", currentTimeZone);
        // onSuccess ignores the response body; any success triggers the local save.
        NetworkManager.getInstance().enqueue(new SetMultiAttrRequest(resultMap, new Response.ResponseCallback<String>() {
            @Override
            protected void onSuccess(String s) {
                onSaved(s);
            }

            @Override
            protected void onFail(NetworkException error) {
                ToastUtils2.showToastText(MelvenixApplication.getContext(), error.getErrorMessage());
            }

            protected void onSaved(String s) {
                // Stores the merged working days, while the caller receives only the raw selection
                // indexes.
                FocusPushUtils.saveWorkDays(currentWorkDays);
                FocusPushUtils.saveTimezone(currentTimeZone);
                Intent data = new Intent();
                data.putExtra("extra_data_def_off_work_days", saveIndexes);
                finishWithResult(Activity.RESULT_OK, data);
                closeView();
            }
        }));
    }

    @Override
    public void applyPageType(int pageType) {
        // switchPanel runs first, and for type 0 it already triggers refreshPanel.
        view.switchPanel(pageType);
        view.setTitleForType(pageType);
    }

    @Override
    public void loadItemList(int pageType) {
        List<BaseConfigInfo> itemList = model.loadItems(pageType);
        view.showAdvancedList(itemList, pageType);
    }

}
