/*
 * Connects the reminder screens to the server. fetchRemindList and submitRemindOp each send one
 * request and report back through SignRemindCallback with the op code, using OP_QUERY for lists.
 * After every successful reply, the local once-a-minute reminder check is scheduled again.
 * resetDefaultReminds sends two add requests in turn and reuses submitRemindOp for them. A
 * successful add writes the server's id into the caller's reminder object.
 */
package com.galvonex.checkin.utils;

import android.content.Context;
import android.text.TextUtils;

import com.galvonex.app.context.AppContextHolder;
import com.galvonex.checkin.domain.SignRemindNewInfo;
import com.galvonex.checkin.receiver.DAttendRemindReceiver;
import com.galvonex.checkin.request.DAttendGetRemindListRequest;
import com.galvonex.checkin.request.DAttendRemindOpRequest;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;

import java.util.List;

import org.json.JSONObject;

/**
 * Check-in reminders on the server: list them, add (op 0), update (op 1) or delete (op 2) one.
 */
public class SignRemindUtils {
    /** Op code of a list request. */
    public static final int OP_QUERY = 3;

    /**
     * Both methods get the op code, so one listener can handle list, add, update and delete
     * replies.
     */
    public interface SignRemindCallback {
        /**
         * info is the reminder of an add, update or delete; remindInfos the list of a query.
         */
        void onRemindSuccess(int remindOp, SignRemindNewInfo info, List<SignRemindNewInfo> remindInfos);

        /**
         * reason may be null, when there was no exception, or empty, when the server sent no error
         * text.
         */
        void onRemindFailure(int remindOp, SignRemindNewInfo info, String reason);
    }

    public static void clearCheckinNotification() {
        DAttendRemindReceiver.cancelStartWorkNotification();
    }

    public static void fetchRemindList(final SignRemindCallback callback) {
        DAttendGetRemindListRequest request = new DAttendGetRemindListRequest(new Response.ResponseCallback<List<SignRemindNewInfo>>() {
            @Override
            protected void onSuccess(List<SignRemindNewInfo> result) {
                // Rescheduling uses the same PendingIntent each time, so repeated successes
                // replace the alarm rather than adding more.
                CheckinRemindUtils.scheduleRemindCheck(AppContextHolder.getAppContext());
                // A list reply has no single reminder, so info is null.
                callback.onRemindSuccess(OP_QUERY, null, result);
            }

            @Override
            protected void onFail(NetworkException e) {
                // A null exception turns into a null reason instead of an error.
                callback.onRemindFailure(OP_QUERY, null, e == null ? null : e.getErrorMessage());
            }
        });
        NetworkManager.getInstance().enqueue(request);
    }

    /**
     * Sends the reminder with op; an added reminder takes the id the server gives it.
     */
    public static void submitRemindOp(final SignRemindNewInfo info, final int op, final SignRemindCallback callback) {
        DAttendRemindOpRequest request = new DAttendRemindOpRequest(new Response.ResponseCallback<JSONObject>() {
            @Override
            protected void onSuccess(JSONObject result) {
                // A reply can arrive intact yet report failure; a missing or false "success" field
                // goes to onRemindFailure, with optString giving "" when there is no "error"
                // field.
                if (result == null || !result.optBoolean("success")) {
                    String error = result == null ? null : result.optString("error");
                    callback.onRemindFailure(op, info, error);
                    return;
                }
                JSONObject data = result.optJSONObject("data");
                // optString returns "" when "id" is missing, and the isEmpty check then keeps the
                // reminder's current id.
                String id = data == null ? null : data.optString("id");
                if (!TextUtils.isEmpty(id)) {
                    // This changes the caller's own reminder object, so a list that holds it sees
                    // the new id without being reloaded.
                    info.setId(id);
                }
                CheckinRemindUtils.scheduleRemindCheck(AppContextHolder.getAppContext());
                callback.onRemindSuccess(op, info, null);
            }

            @Override
            protected void onFail(NetworkException e) {
                callback.onRemindFailure(op, info, e == null ? null : e.getErrorMessage());
            }
        });
        // The parameters are read from info when the request is built, so changes made to info
        // after this call are not sent.
        request.setParams(info.getId(), op, info.getRemindTime(), info.isRemind(), info.getRemindWeekDate(), info.isSmartWorkDay());
        NetworkManager.getInstance().enqueue(request);
    }

    /**
     * Adds the two default reminders, before work (09:00) and after work (18:00) on working days;
     * a context that is a SignRemindCallback hears the results.
     */
    public static void resetDefaultReminds(Context context) {
        // Only a context that itself implements SignRemindCallback is told the results; any other
        // context gets no reports.
        SignRemindCallback callback = context instanceof SignRemindCallback ? (SignRemindCallback) context : null;
        // The two adds are separate requests, each with its own callback and reschedule.
        for (String time : new String[]{"09:00", "18:00"}) {
            SignRemindNewInfo info = new SignRemindNewInfo();
            info.setRemindTime(time);
            info.setRemind(true);
            info.setRemindWeekDate(SignRemindNewInfo.WORK_DAY);
            // submitRemindOp calls its callback unconditionally, so a no-op callback replaces null
            // to keep onSuccess and onFail from failing.
            submitRemindOp(info, 0, callback != null ? callback : new SignRemindCallback() {
                @Override
                public void onRemindSuccess(int remindOp, SignRemindNewInfo added, List<SignRemindNewInfo> remindInfos) {
                }

                @Override
                public void onRemindFailure(int remindOp, SignRemindNewInfo failed, String reason) {
                }
            });
        }
    }

    /**
     * Index of the reminder with remind's id, or -1.
     */
    public static int findRemindIndex(List<SignRemindNewInfo> list, SignRemindNewInfo remind) {
        // A null list or null reminder gives -1.
        if (list == null || remind == null) {
            return -1;
        }
        for (int i = 0; i < list.size(); i++) {
            // Matches by id alone. Because TextUtils.equals treats two nulls as equal, an unsaved
            // reminder with a null id matches the first other unsaved one.
            if (TextUtils.equals(list.get(i).getId(), remind.getId())) {
                return i;
            }
        }
        return -1;
    }
}
