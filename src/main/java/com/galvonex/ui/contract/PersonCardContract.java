/*
 * Declares how a person card bound to an XtUserInfoView shows a person: info, status, avatar, card
 * and detail. It also sets follow, star and info flags per PersonInfo and handles a
 * StatusChangeEvent.
 */
package com.galvonex.ui.contract;

import android.graphics.drawable.BitmapDrawable;

import com.melvenix.android.event.StatusChangeEvent;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.model.PersonInfo;
import com.galvonex.ui.view2.XtUserInfoView;

public interface PersonCardContract {

    void showInfo(PersonInfo personInfo, int size, boolean b);

    void showStatus(String status);

    /**
     * The avatar takes a shape mode and an already loaded BitmapDrawable along with the person.
     */
    void showAvatar(String id, PersonDetail person, int shapeMode, BitmapDrawable photoDrawable);

    void bindView(XtUserInfoView view);

    void showCard(PersonDetail person);

    void onStatusChangeEvent(StatusChangeEvent event);

    void bindInfo(PersonInfo personInfo, PersonDetail personDetail);

    /**
     * Same inputs as bindInfo plus one boolean flag.
     */
    void bindInfoWithFlag(PersonInfo personInfo, PersonDetail personDetail, boolean b);

    void setInfoFlag(PersonInfo personInfo, boolean b);

    void setFollow(PersonInfo personInfo, boolean hasFol);

    void setStar(PersonInfo personInfo, boolean isStar);

    void showDetail(PersonDetail personDetail);
}
