/*
 * Contract for parsing a normal scheme URI within a fragment activity, returning a boolean result.
 */
package com.galvonex.delegate;

import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

import com.galvonex.android.service.base.IProguard;

public interface INormalSchemeDelegate extends IProguard {

    boolean parseNormalScheme(FragmentActivity activity, Uri uri);

}
