/*
 * Contract for parsing a direct push command from a scheme and JSON data.
 */
package com.galvonex.delegate;

import com.galvonex.android.service.base.IProguard;

import org.json.JSONObject;

public interface IDirectPushCmdDelegate extends IProguard {

    boolean parseDirectPushCmd(String scheme, JSONObject data);
}
