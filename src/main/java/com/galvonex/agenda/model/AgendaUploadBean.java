package com.galvonex.agenda.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The device calendar events of a time window, as handed to a light app.
 */
public class AgendaUploadBean {
    public long startDate;
    public long endDate;
    public final List<Event> events = new ArrayList<>();

    public static class Event {
        public String eventId;
        public String calendarId;
        public String title;
        public String description;
        public String location;
        public long startDate;
        public long endDate;
        public boolean allDay;
    }
}
