package com.galvonex.checkin.domain;

/**
 * One weekday (0 Monday .. 6 Sunday) of a reminder and whether it is picked.
 */
public class SignReminderDay {
    private int day;
    private boolean select;

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
