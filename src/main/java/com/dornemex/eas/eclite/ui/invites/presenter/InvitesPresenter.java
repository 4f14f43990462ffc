/*
 * Presenter contract for an invite screen: bind an InviteView, receive the launching Intent, react
 * to item clicks, child clicks, long clicks and invite type changes, and split one string of
 * invite codes into an array.
 */
package com.dornemex.eas.eclite.ui.invites.presenter;

import android.content.Intent;
import android.view.View;

import com.melvenix.android.base.BaseEvent;
import com.dornemex.eas.eclite.ui.invites.view.InviteView;

/**
 * 邀请中的presenter
 */
public interface InvitesPresenter extends BaseEvent {
    void bindView(InviteView inviteView);

    void setIntent(Intent intent);

    void onItemChildClick(View view, int position);

    void onItemLongClick(View view, int position);

    void onInviteTypeChanged(String type, int position);

    void onItemClick(View view, int position);

    String[] splitInviteCodes(String codes);
}
