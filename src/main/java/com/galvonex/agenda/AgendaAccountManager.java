/*
 * Reads the device's calendars and their event instances through the application's content
 * resolver, and copies each cursor row into the plain beans that AgendaJsonMapper turns into JSON.
 * Both queries follow one pattern. Try-with-resources closes the cursor, a null cursor leaves the
 * bean empty, and a RuntimeException from the query or the row reads is caught, so the caller gets
 * the bean back. The singleton keeps no state: each call queries the provider afresh.
 */
package com.galvonex.agenda;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.TextUtils;

import com.galvonex.agenda.model.AccountListBean;
import com.galvonex.agenda.model.AgendaUploadBean;
import com.galvonex.app.context.AppContextHolder;
import com.galvonex.log.Logger;
import com.melvenix.android.data.StartupSettings;

import java.util.List;

/**
 * Reads the device's calendars and their events (READ_CALENDAR must be granted). A failed read
 * is noted as agenda error type 1 (StartupSettings) and gives what was read so far.
 */
public final class AgendaAccountManager {
    private static final String TAG = "AgendaAccountManager";
    private static final AgendaAccountManager INSTANCE = new AgendaAccountManager();

    private AgendaAccountManager() {
    }

    public static AgendaAccountManager getInstance() {
        return INSTANCE;
    }

    private static ContentResolver resolver() {
        return AppContextHolder.getApplication().getContentResolver();
    }

    public AccountListBean getAccountList() {
        AccountListBean bean = new AccountListBean();
        String[] projection = {CalendarContract.Calendars._ID, CalendarContract.Calendars.CALENDAR_DISPLAY_NAME,
                CalendarContract.Calendars.ACCOUNT_NAME, CalendarContract.Calendars.ACCOUNT_TYPE,
                CalendarContract.Calendars.CALENDAR_COLOR};
        // The getters below read columns by index, so indexes 0 to 4 must follow the projection's
        // order; reordering the projection without changing them would put values in the wrong
        // fields.
        try (Cursor cursor = resolver().query(CalendarContract.Calendars.CONTENT_URI, projection, null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                AccountListBean.Account account = new AccountListBean.Account();
                // The calendar _ID is a long, kept as text so it matches the string ids that
                // queryAgenda takes.
                account.calendarId = String.valueOf(cursor.getLong(0));
                account.name = cursor.getString(1);
                account.accountName = cursor.getString(2);
                account.accountType = cursor.getString(3);
                // The raw ARGB int, alpha included; the mapper drops the alpha when it formats it.
                account.color = cursor.getInt(4);
                bean.accounts.add(account);
            }
        } catch (RuntimeException e) {
            Logger.e(TAG, "read calendars failed", e);
            StartupSettings.setAgendaErrorType(1);
        }
        return bean;
    }

    /**
     * The event instances between start and end (epoch millis) of the given calendars; an empty
     * list of ids means every calendar.
     */
    public AgendaUploadBean queryAgenda(List<String> calendarIds, long start, long end) {
        AgendaUploadBean bean = new AgendaUploadBean();
        bean.startDate = start;
        bean.endDate = end;
        // The Instances URI must carry the window's begin and then its end as path segments. The
        // provider expands recurring events into one row per occurrence, so a weekly event over a
        // four-week window gives four rows with the same event id.
        Uri.Builder uri = CalendarContract.Instances.CONTENT_URI.buildUpon();
        ContentUris.appendId(uri, start);
        ContentUris.appendId(uri, end);
        String selection = null;
        String[] args = null;
        // A null list, like an empty one, leaves the selection null, and then no calendar is
        // filtered out.
        if (calendarIds != null && !calendarIds.isEmpty()) {
            // One placeholder per id, bound from args rather than pasted in: ids ["3", "7"] give
            // "calendar_id IN (?,?)" with args {"3", "7"}.
            selection = CalendarContract.Instances.CALENDAR_ID + " IN ("
                    + TextUtils.join(",", java.util.Collections.nCopies(calendarIds.size(), "?")) + ")";
            args = calendarIds.toArray(new String[0]);
        }
        String[] projection = {CalendarContract.Instances.EVENT_ID, CalendarContract.Instances.CALENDAR_ID,
                CalendarContract.Instances.TITLE, CalendarContract.Instances.DESCRIPTION,
                CalendarContract.Instances.EVENT_LOCATION, CalendarContract.Instances.BEGIN,
                CalendarContract.Instances.END, CalendarContract.Instances.ALL_DAY};
        // Rows come back ordered by occurrence start, earliest first.
        try (Cursor cursor = resolver().query(uri.build(), projection, selection, args,
                CalendarContract.Instances.BEGIN + " ASC")) {
            while (cursor != null && cursor.moveToNext()) {
                AgendaUploadBean.Event event = new AgendaUploadBean.Event();
                event.eventId = String.valueOf(cursor.getLong(0));
                event.calendarId = String.valueOf(cursor.getLong(1));
                event.title = cursor.getString(2);
                event.description = cursor.getString(3);
                event.location = cursor.getString(4);
                event.startDate = cursor.getLong(5);
                event.endDate = cursor.getLong(6);
                // The provider stores ALL_DAY as 0 or 1.
                event.allDay = cursor.getInt(7) != 0;
                bean.events.add(event);
            }
        } catch (RuntimeException e) {
            Logger.e(TAG, "read events failed", e);
            StartupSettings.setAgendaErrorType(1);
        }
        return bean;
    }
}
