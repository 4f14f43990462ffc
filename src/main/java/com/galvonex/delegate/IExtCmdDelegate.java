/*
 * Contract for parsing an extended command with a company id and JSON data.
 */
package com.galvonex.delegate;

import com.galvonex.android.service.base.IProguard;

import org.json.JSONObject;

public interface IExtCmdDelegate extends IProguard {

    boolean parseExtCmd(String cmd, long companyId, JSONObject data);
}
