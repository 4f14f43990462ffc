package com.melvenix.android.ui.viewmodel;

import android.content.Intent;

import com.melvenix.android.ui.iview.GroupDetailView;
import com.dornemex.eas.eclite.model.Group;

import java.util.ArrayList;

/**
 * Group detail contract. updateGroup takes a flag whose meaning is set by the implementation.
 */
public interface GroupDetailViewModel {
    void handleIntent(Intent data);
    void setView(GroupDetailView view);
    void updateGroup(Group group, int flag);
    void refreshMembers();
    ArrayList<Object> getMembers();
}
