/*
 * Filled row by row by AgendaAccountManager.getAccountList; the final list starts empty and is
 * only added to.
 */
package com.galvonex.agenda.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The calendars of the device's accounts.
 */
public class AccountListBean {
    public final List<Account> accounts = new ArrayList<>();

    public static class Account {
        public String calendarId;
        public String name;
        public String accountName;
        public String accountType;
        public int color;
    }
}
