package com.galvonex.contact.domain;

/**
 * The senior-executive settings of a person: whether the person is a senior executive, and
 * whether the current user is on the person's black list.
 */
public class BlackListSetInfo {
    public boolean isSeniorExecutive;
    public boolean pullBlack;
}
