package com.melvenix.android.domain;

/**
 * An event to put into the phone's calendar: title, times in milliseconds, whether it reminds
 * (1) and lasts the whole day (1), and how many minutes before the start it reminds.
 */
public class CalendarEvent {
    public String title;
    public String description;
    public String location;
    public long startTime;
    public long endTime;
    public int hasAlarm;
    public int allDay;
    public int reminderMinutes;
}
