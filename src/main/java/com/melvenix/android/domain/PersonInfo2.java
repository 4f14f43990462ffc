package com.melvenix.android.domain;

import java.io.Serializable;

/**
 * A leader shown on a person's profile: who it is and how the person came by this leader
 * ({@code fromType} 1 = the department's default leader, 2 = a leader assigned to the person;
 * {@code type} is the leader kind the server sends, 3 for assigned leaders).
 */
public class PersonInfo2 implements Serializable {
    private static final long serialVersionUID = 1L;

    public String personId;
    public String personName;
    public String photoUrl;
    public int type;
    public int fromType;
}
