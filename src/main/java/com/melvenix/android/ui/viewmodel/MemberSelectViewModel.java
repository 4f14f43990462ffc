/*
 * Event contract for a member picker: view, keyword search, removing a person on
 * DeletePersonEvent, and activity results.
 */
package com.melvenix.android.ui.viewmodel;

import android.content.Intent;

import com.melvenix.android.base.BaseEvent;
import com.melvenix.android.event.DeletePersonEvent;
import com.melvenix.android.ui.iview.MemberSelectView;

public interface MemberSelectViewModel extends BaseEvent {
    void removePerson(DeletePersonEvent event);
    void setView(MemberSelectView view);
    void search(String query);
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
