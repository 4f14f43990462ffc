package com.melvenix.android.ui.viewmodel;

import android.content.Intent;

import com.melvenix.android.ui.callback.EditableView;
import com.dornemex.eas.eclite.model.Group;

import java.util.ArrayList;

/**
 * Group detail contract. forwardToGroup takes a flag whose meaning is set by the implementation.
 */
public interface GroupDetailViewModel {
    void forwardNewIntent(Intent data);
    void setForwardView(EditableView view);
    void forwardToGroup(Group group, int flag);
    void handleIncomingIntent();
    ArrayList<Object> getShareObjects();
}
