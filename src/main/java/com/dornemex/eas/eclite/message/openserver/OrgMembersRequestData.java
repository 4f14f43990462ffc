package com.dornemex.eas.eclite.message.openserver;

/**
 * The people to add to a department (the same request as AddOrgMembersRequestData).
 */
public class OrgMembersRequestData extends AddOrgMembersRequestData {
}
