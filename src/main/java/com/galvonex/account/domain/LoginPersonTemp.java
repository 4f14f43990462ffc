package com.galvonex.account.domain;

/**
 * One row of the "login" table: a person who logged in on this device, with the account name
 * (e-mail or phone) and the avatar URL shown on the login screen.
 */
public class LoginPersonTemp {
    public String id;
    public String name;
    public String profile;
}
