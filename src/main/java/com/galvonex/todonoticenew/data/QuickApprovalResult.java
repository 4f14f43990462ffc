/*
 * Result holder carrying two id lists, one for successes and one for failures.
 */
package com.galvonex.todonoticenew.data;

import com.galvonex.request.IProguardKeeper;

import java.util.List;

public class QuickApprovalResult implements IProguardKeeper {
    public List<String> successIds;
    public List<String> failIds;
}
