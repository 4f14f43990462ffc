/*
 * Turns the agenda beans into the JSON objects that callers get back: one object per account or
 * per event, in an "accounts" or "events" array. Event times stay epoch-millisecond numbers.
 */
package com.galvonex.agenda.util;

import com.galvonex.agenda.model.AccountListBean;
import com.galvonex.agenda.model.AgendaUploadBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The JSON the calendar bridge calls answer with. A null bean gives an empty list.
 */
public final class AgendaJsonMapper {

    private AgendaJsonMapper() {
    }

    public static JSONObject toJson(AccountListBean bean) throws JSONException {
        JSONArray list = new JSONArray();
        if (bean != null) {
            for (AccountListBean.Account account : bean.accounts) {
                // JSONObject.put with a null value removes the key, so an account whose name or
                // type is null has no such key at all.
                list.put(new JSONObject()
                        .put("calendarId", account.calendarId)
                        .put("name", account.name)
                        .put("accountName", account.accountName)
                        .put("accountType", account.accountType)
                        .put("color", String.format("#%06X", account.color & 0xFFFFFF)));
            }
        }
        return new JSONObject().put("accounts", list);
    }

    public static JSONObject toJson(AgendaUploadBean bean) throws JSONException {
        JSONArray list = new JSONArray();
        JSONObject result = new JSONObject();
        if (bean != null) {
            // The window dates are only written for a non-null bean, so a null bean gives just
            // {"events": []}.
            result.put("startDate", bean.startDate).put("endDate", bean.endDate);
            for (AgendaUploadBean.Event event : bean.events) {
                list.put(new JSONObject()
                        .put("eventId", event.eventId)
                        .put("calendarId", event.calendarId)
                        .put("title", event.title)
                        .put("description", event.description)
                        .put("location", event.location)
                        .put("startDate", event.startDate)
                        .put("endDate", event.endDate)
                        .put("allDay", event.allDay));
            }
        }
        return result.put("events", list);
    }
}
