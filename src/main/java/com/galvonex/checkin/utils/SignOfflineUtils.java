/*
 * Utilities for the list of failed check-in records: they compute the Monday-midnight start of a
 * week, find a record's position by id, and confirm a deletion before it is passed to the rescue
 * presenter. The time and lookup helpers are pure. The dialog helper only hands the record to the
 * presenter after the user confirms.
 */
package com.galvonex.checkin.utils;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.jgxxjs.yzj.R;
import com.melvenix.android.util.ResourceUtils;
import com.galvonex.checkin.data.database.DASignOfflineData;
import com.galvonex.checkin.homepage.RescuePresenter;
import com.galvonex.utils.dialog.DialogUtils;
import com.galvonex.utils.dialog.MyDialogBase;

import java.util.Calendar;
import java.util.List;

/**
 * Helpers of the offline (failed) check-in records.
 */
public class SignOfflineUtils {

    /**
     * Monday 00:00 of the week that holds time.
     */
    public static long getWeekStartTime(long time) {
        // Uses the device's default time zone and locale calendar, so the week start is local
        // midnight.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        // The time of day is cleared before the day shift, so the result lands exactly on
        // midnight.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // DAY_OF_WEEK runs from Sunday=1 to Saturday=7. Adding 5 modulo 7 gives the days since
        // Monday: Monday 2 becomes 0, Saturday 7 becomes 5, and Sunday 1 becomes 6, so Sunday
        // belongs to the week that began six days earlier.
        int daysFromMonday = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        // Going back by days rolls over month and year as needed, for example from the 2nd back
        // into the previous month.
        calendar.add(Calendar.DAY_OF_MONTH, -daysFromMonday);
        return calendar.getTimeInMillis();
    }

    /**
     * Index of the record with this id, or -1.
     */
    public static int findOfflineDataIndex(List<DASignOfflineData> list, String id) {
        // A null list is treated like an empty one.
        if (list == null) {
            return -1;
        }
        for (int i = 0; i < list.size(); i++) {
            // TextUtils.equals accepts nulls, so a null id matches the first record whose id is
            // also null.
            if (TextUtils.equals(list.get(i).id, id)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Asks before deleting the record; confirming hands it to the presenter.
     */
    public static void showDeleteDialog(Activity activity, final DASignOfflineData attend, final RescuePresenter presenter) {
        DialogUtils.createNormalDialog(activity,
                ResourceUtils.getString2(R.string.checkin_rescue_delete_title),
                ResourceUtils.getString2(R.string.checkin_rescue_delete_message),
                ResourceUtils.getString2(R.string.cancel),
                new MyDialogBase.ButtonClickListener() {
                    // Cancel has no action of its own.
                    @Override
                    public void onBtnClick(View btn) {
                    }
                },
                ResourceUtils.getString2(R.string.delete),
                new MyDialogBase.ButtonClickListener() {
                    @Override
                    public void onBtnClick(View btn) {
                        // The presenter receives the record exactly as it was passed in.
                        presenter.deleteException(attend);
                    }
                },
                true, true);
    }
}
