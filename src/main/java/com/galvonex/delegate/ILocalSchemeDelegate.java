/*
 * Contract for parsing a local scheme with JSON parameters inside an activity, returning a
 * boolean.
 */
package com.galvonex.delegate;

import android.app.Activity;

import com.galvonex.android.service.base.IProguard;

import org.json.JSONObject;

public interface ILocalSchemeDelegate extends IProguard {

    boolean parseLocalScheme(Activity activity, String scheme, JSONObject parmas);
}
