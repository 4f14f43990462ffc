/*
 * Operations a person-picking screen exposes: showing a group, the person list and the bottom
 * strip of selected persons, switching the org, group, recent and outside sections and
 * multi-select on or off, reacting to search text, keyword and letter-tab changes, and opening a
 * further selection activity. hasSelectionLimit lets a caller ask whether the view caps the
 * selection.
 */
package com.galvonex.contact.personselected.contract;

import android.content.Intent;

import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.galvonex.contact.domain.PersonContactUIInfo;
import com.galvonex.ecosystem.data.EcoEntryController;

import java.util.List;

/**
 * 选人的视图
 */
public interface PersonSelectView {
    void refreshList();

    void startSelectActivity(Intent intent, Group group, int data, String currentTagChosed,
                                    boolean fromInsideGroup);

    void setEcoController(EcoEntryController ecoController);

    void setContactUIInfo(PersonContactUIInfo contactUIInfo);

    void showGroup(Group group);

    void showPersons(List<PersonDetail> persons);

    void showBottomPersons(List<PersonDetail> selectedPersons);

    void setSelectedPersons(List<PersonDetail> persons, List<String> excludedIds, int excludedCount);

    void setMultiSelect(boolean b);

    void setShowOrg(boolean b);

    void setShowGroup(boolean b);

    void setShowRecent(boolean b);

    void setShowOutside(boolean b);

    void showTitle(String txt);

    void onSearchText(String text);

    void onKeywordChanged(String text);
    void onTabChanged(String letter);

    boolean hasSelectionLimit();
}
