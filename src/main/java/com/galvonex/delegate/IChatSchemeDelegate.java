/*
 * Contract for parsing a chat scheme URI for a group inside an activity, returning a boolean
 * result.
 */
package com.galvonex.delegate;

import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

import com.dornemex.eas.eclite.model.Group;
import com.galvonex.android.service.base.IProguard;

public interface IChatSchemeDelegate extends IProguard {

    boolean parseChatScheme(FragmentActivity activity, Uri data, Group group, String openScheme);
}
