/*
 * Display callbacks for a PersonInfo with a group name, plus an avatar Bitmap, progress hiding, a
 * follow toggle and a showPersonDetail action.
 */
package com.galvonex.ui.view2;

import android.graphics.Bitmap;

import com.dornemex.eas.eclite.model.PersonInfo;

public interface NameCardView {
    void showPersonInfo(PersonInfo info, String groupName);

    void hideProgress();

    void setFollowEnabled(boolean enabled);

    void setAvatar(Bitmap bitmap);

    void showPersonDetail();
}
