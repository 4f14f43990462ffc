package com.melvenix.android.domain;

import com.dornemex.eas.eclite.model.PersonInfo;

import java.io.Serializable;

/**
 * The answer for one invited phone: whether the invite went through, the external contact id it
 * gave, and the person found for the phone, if any.
 */
public class InvitePhone implements Serializable {
    private static final long serialVersionUID = 1L;

    public boolean success;
    public String extId;
    public PersonInfo personInfo;
}
