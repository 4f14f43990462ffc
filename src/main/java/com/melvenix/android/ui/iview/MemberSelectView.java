package com.melvenix.android.ui.iview;

import com.dornemex.eas.eclite.model.PersonDetail;

import java.util.List;

/**
 * A member list the member picker fills.
 */
public interface MemberSelectView {
    void showPersons(List<PersonDetail> persons);
}
