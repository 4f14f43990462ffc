/*
 * Answers a bridge request for calendar events by reading a date range and an optional list of
 * calendar ids from the params, asking for READ_CALENDAR, querying AgendaAccountManager and
 * sending the result back as JSON. The agenda error type in AppDataConfig is shared state. handle
 * resets it to 0, the query may change it, and onSuccess reads it back to decide between success
 * and failure. respondWithAgenda turns that number into the response, and onDenied also shows a
 * tip dialog on the UI thread.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;

import com.jgxxjs.yzj.R;
import com.melvenix.android.data.AppDataConfig;
import com.melvenix.android.util.ResourceUtils;
import com.dornemex.xuntong.lightapp.runtime.sa.message.BridgeRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.message.JsResponse;
import com.dornemex.xuntong.lightapp.runtime.sa.model.PermissionManager;
import com.galvonex.permission.PermissionUtils;
import com.galvonex.agenda.AgendaAccountManager;
import com.galvonex.agenda.util.AgendaJsonMapper;
import com.galvonex.agenda.model.AgendaUploadBean;
import com.galvonex.log.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * description ：获取日历数据
 */
public class GetCalendarEventOperation extends BaseJsOperation {



    public GetCalendarEventOperation(Activity activity) {
        super(activity);
    }

    @Override
    public void handle(final BridgeRequest request, final JsResponse response) throws Exception {
        Log.d("AgendaOperation", "handle dispose");
        final JSONObject params = request.getParams();
        if (params == null) {
            response.setSuccess(false);
            response.setError(ResourceUtils.getString2(R.string.js_bridge_2));
            return;
        }
        // The response stays pending because it is sent later from the permission callback through
        // respondWithAgenda, not when handle returns.
        response.setPending(true);
        //每次获取前，设置为无错误
        AppDataConfig.setAgendaErrorType(0);
        final String startDateStr = params.optString("startDate");
        final String endDateStr = params.optString("endDate");
        final JSONArray calendarIdsJson = params.optJSONArray("calendarIds");

        // Ids are copied one by one; a missing or empty array leaves the list empty, and the empty
        // list is passed to queryAgenda as it is.
        final ArrayList<String> calendarIds = new ArrayList<>();
        if (calendarIdsJson != null && calendarIdsJson.length() > 0) {
            final int size = calendarIdsJson.length();
            for (int i = 0; i < size; i++) {
                calendarIds.add(calendarIdsJson.getString(i));
            }
        }


        long startDate;
        long endDate;
        // Thirty days in milliseconds: 30 × 24 × 3600 × 1000 = 2,592,000,000, which is above the
        // int range, so the long literal is needed.
        long second_30Day = (30L * 24 * 3600 * 1000);
        // A missing string, a bound of zero or less, or an end before the start each fall back to
        // the window from now to now + 30 days. For example, start "2000" with end "1000" has end
        // < start, so the default window is used, while equal bounds are kept. A non-numeric
        // string makes Long.parseLong throw NumberFormatException out of handle.
        if (TextUtils.isEmpty(startDateStr) || TextUtils.isEmpty(endDateStr)) {
            startDate = System.currentTimeMillis();
            endDate = startDate + second_30Day;
        } else {
            startDate = Long.parseLong(startDateStr);
            endDate = Long.parseLong(endDateStr);
            if (endDate <= 0 || startDate <= 0) {
                startDate = System.currentTimeMillis();
                endDate = startDate + second_30Day;
            } else {
                if (endDate < startDate) {
                    startDate = System.currentTimeMillis();
                    endDate = startDate + second_30Day;
                }
            }
        }

        // These effectively final copies let the anonymous callback read the chosen range.
        final long finalStart = startDate;
        final long finalEnd = endDate;

        PermissionManager.getInstance().requestPermissions(mActivity, 0, new PermissionManager.PermissionCallback() {
            @Override
            public void onSuccess() {
              Logger.d("AgendaOperation","fetch read calendar permission success.");
                AgendaUploadBean bean = AgendaAccountManager.getInstance().queryAgenda(calendarIds, finalStart, finalEnd);

                // The error type is read after queryAgenda, because the query runs between the
                // reset in handle and this read.
                int error = AppDataConfig.getAgendaErrorType();
                respondWithAgenda(response,bean,error);
            }

            @Override
            public void onDenied() {
                Logger.d("AgendaOperation","fetch read calendar permission fail.");
                // Storing 5 keeps the shared error type in line with what this response reports.
                AppDataConfig.setAgendaErrorType(5);
                respondWithAgenda(response, null, 5);
                showPermissionDenied();
            }
        }, Manifest.permission.READ_CALENDAR);

    }

    /**
     * An error of 0 or below serializes the bean and succeeds, and a JSONException there falls
     * through to code 16301. Errors 1 to 4 give 16301 with js_bridge_2. An error of 5 or more
     * gives 16302 with js_bridge_20, which is the same text the denial dialog shows, so onDenied's
     * 5 ends as 16302.
     */
    private void respondWithAgenda(JsResponse response, AgendaUploadBean bean, int error) {
        if (error<=0) {
            try {
                JSONObject jsonObject = AgendaJsonMapper.toJson(bean);
                response.setData(jsonObject);
                response.setSuccess(true);
                response.sendResult();
                Log.d("AgendaOperation","获取对应的上传日程信息为:" + jsonObject.toString());
                // Returning here skips the shared sendResult below, so a success is sent only
                // once.
                return;
            } catch (JSONException e) {
                response.setSuccess(false);
                response.setErrorCode(16301);
                response.setError(ResourceUtils.getString2(R.string.js_bridge_2));
            }
        } else {
            response.setSuccess(false);
            if (error <5) {
                response.setError(ResourceUtils.getString2(R.string.js_bridge_2));
                response.setErrorCode(16301);
            } else {
                response.setError(ResourceUtils.getString2(R.string.js_bridge_20));
                response.setErrorCode(16302);
            }
        }

        response.sendResult();
    }

    private void showPermissionDenied() {
        // No dialog is shown for an activity that is already finishing.
        if (mActivity.isFinishing()) {
            return;
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The click listener does nothing; the dialog only informs the user.
                PermissionUtils.showTipDialog(mActivity, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }, ResourceUtils.getString2(R.string.js_bridge_20));
            }
        });
    }
}
