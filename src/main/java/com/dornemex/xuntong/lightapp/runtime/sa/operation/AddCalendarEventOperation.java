/*
 * Turns a calendar-event bridge request into a MarkInfo and opens SetCalendarActivity with it.
 * handle reads title, notes, startDate and the "end" key from the request parameters, marks the
 * response pending and posts a runnable to the UI thread. That runnable copies the values into the
 * shared static fields and calls addEvent right away. addEvent then reads those fields, parses
 * both dates into epoch milliseconds and passes the MarkInfo in a Bundle.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation;

import android.app.Activity;
import android.os.Bundle;

import com.melvenix.android.domain.MarkInfo;
import com.melvenix.android.domain.MarkMedia;
import com.melvenix.android.ui.activity.SetCalendarActivity;
import com.melvenix.android.util.ActivityIntentTools;
import com.dornemex.xuntong.lightapp.runtime.sa.message.BridgeRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.message.JsResponse;
import com.galvonex.log.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class AddCalendarEventOperation extends BaseJsOperation {
    /**
     * These fields are static, so every instance shares them; each request sets all of them on the
     * UI thread just before its event is added.
     */
    public static String title = "";
    public static String notes = "";
    public static String endDate = "";
    public static String startDate = "";

    public AddCalendarEventOperation(Activity activity) {
        super(activity);
    }

    /**
     * Reads only the static fields, so it must run right after they are set. If either date fails
     * to parse, it returns without opening any activity.
     */
    private void addEvent() {
        MarkInfo markInfo = new MarkInfo();
        markInfo.title = title;
        markInfo.titleDesc = notes;
        // 把日期转换为long
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            // A missing startDate leaves an empty string, which throws ParseException here, so no
            // activity opens for that request.
            Date date = simpleDateFormat.parse(startDate);
            // The parsed time is in the device's default time zone, as epoch milliseconds.
            markInfo.createTime = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return;
        }

        // The end date uses a date-only pattern, so the stored end time is midnight at the start
        // of that day, and any time part in the input is ignored.
        SimpleDateFormat simple = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date endDat = simple.parse(endDate);
            markInfo.updateTime = endDat.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return;
        }
        // The media part repeats the title and notes as a plain-text entry.
        markInfo.media = new MarkMedia();
        markInfo.media.type = MarkInfo.SHOW_TYPE_TEXT;
        markInfo.media.text = title;
        markInfo.media.description = notes;

        //跳转到SetCalendarActivity处理
        Bundle bundle = new Bundle();
        bundle.putSerializable(MarkInfo.BUNDLE_KEY_MARKINFO, markInfo);
        ActivityIntentTools.openActivityWithBundle(mActivity, SetCalendarActivity.class, bundle);
    }

    @Override
    public void handle(BridgeRequest request, JsResponse response) throws Exception {
        // Pending tells BaseJsOperation.execute not to dispatch the response when handle returns.
        response.setPending(true);
        JSONObject params = request.getParams();
        // params is logged before the null checks below.
        Logger.log("addCalendarEvent:" + params, "hybrid");
        // Each missing key leaves its value empty, and addEvent rejects an empty startDate or end
        // date.
        String newTitle = "";
        String newNotes = "";
        String newStartDate = "";
        String newEndDate = "";
        try {
            if (null != params && params.has("title")) {
                newTitle = params.getString("title");
            }
            if (null != params && params.has("notes")) {
                newNotes = params.getString("notes");
            }
            if (null != params && params.has("startDate")) {
                newStartDate = params.getString("startDate");
            }
            // The end date is read from the key "end", not "endDate".
            if (null != params && params.has("end")) {
                newEndDate = params.getString("end");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Final copies let the anonymous Runnable capture this request's values.
        final String reqTitle = newTitle;
        final String reqNotes = newNotes;
        final String reqStartDate = newStartDate;
        final String reqEndDate = newEndDate;

        // The statics are written and read inside the same posted runnable on the main looper, so
        // each request's addEvent sees its own values.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                title = reqTitle;
                notes = reqNotes;
                startDate = reqStartDate;
                endDate = reqEndDate;
                addEvent();
            }
        });
    }

}
