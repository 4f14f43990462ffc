/*
 * Contract for a handler that reads gray parameters from a JSON object.
 */
package com.galvonex.delegate;

import com.galvonex.android.service.base.IProguard;

import org.json.JSONObject;

public interface IGrayParamsDelegate extends IProguard {

    void parseGrayParams(JSONObject data);

}
