/*
 * Declares how a contact picker bound to a ViewPerson shows its title, hint, selected names and
 * select-all state.
 */
package com.galvonex.ui.contract;

import com.galvonex.ui.view.ViewPerson;

import java.util.List;

public interface ContactPickContract {
    void showTitle(String title);

    void showHint(String hint);

    void showSelected(List<String> nameList);

    void bindView(ViewPerson view);

    void setSelectAll(boolean ok);
}
