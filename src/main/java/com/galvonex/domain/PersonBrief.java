/*
 * Public-field summary of a person with ids, department, team and work status.
 */
package com.galvonex.domain;

public class PersonBrief {

    public String personId;

    public String wbUserId;

    public String department;

    public String teamName;

    public String workStatus;
}
