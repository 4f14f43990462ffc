/*
 * Loads every member of a department from the network and sorts them by the uppercase first letter
 * of their pinyin. Entries marked "#" sink toward the end, and already-selected people are moved
 * to the front or dropped, depending on excludeSelected. The view can then filter the sorted list
 * by a hint. showSelected and setSelectAll should be called before showTitle, since sortPersons
 * reads excludedIds and excludeSelected only when the response arrives. bindView must come before
 * any load.
 */
package com.galvonex.ui.presenter;

import android.content.Context;

import com.melvenix.android.util.ListUtils;
import com.melvenix.android.util.PinyinUtils;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.ToastUtils2;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.galvonex.domain.PersonListResult;
import com.galvonex.group.index.GroupMemberIndex;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.request.GetPersonByOrgId;
import com.galvonex.ui.contract.ContactPickContract;
import com.galvonex.ui.view.ViewPerson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 获取部门人员列表，支持排序和筛选
 */
public class DeptGroupCommonPersonsPresenter implements ContactPickContract {
    private ViewPerson view;
    /**
     * Rebuilt on every load by sortPersons and shown unfiltered whenever the hint is empty.
     */
    private List<PersonDetail> persons = new ArrayList<>();
    private List<String> excludedIds;
    List<PersonDetail> filteredPersons = null;
    /**
     * When true, people in excludedIds are left out entirely instead of being moved to the front.
     */
    private boolean excludeSelected = false;
    private Context context;

    public DeptGroupCommonPersonsPresenter(Context context) {
        this.context = context;
    }

    @Override
    public void bindView(ViewPerson v) {
        this.view = v;
    }

    @Override
    public void showSelected(List<String> excludedIds) {
        this.excludedIds = excludedIds;
    }

    @Override
    public void setSelectAll(boolean selected) {
        this.excludeSelected = selected;
    }

    @Override
    public void showTitle(String deptId) {
        loadPersonsByOrg(deptId);
    }

    private void sortPersons(List<PersonDetail> personsList) {

        // The previous load's entries are discarded so persons holds only this response.
        if (persons != null && persons.size() > 0) {
            persons.clear();
        }

        List<String> excludeId = new ArrayList<>();
        for (PersonDetail personDetail : personsList) {
            if (excludeSelected && excludedIds != null && excludedIds.contains(personDetail.id)) {
                continue;
            }

            String pinyin = personDetail.pinyin;
            if (pinyin != null && pinyin.length() > 0) {
                // For example, pinyin "zhang" gives "Z", while pinyin starting with "3" fails the
                // [A-Z] check and gets "#".
                String sortString = pinyin.substring(0, 1).toUpperCase();

                if (sortString.matches("[A-Z]")) {
                    personDetail.sortLetter = sortString;
                } else {
                    personDetail.sortLetter = "#";
                }
            } else {
                if (StringUtils2.isEmpty(personDetail.name)) {
                    personDetail.sortLetter = "#";
                } else {
                    // With no pinyin, the letter comes from converting the name; an empty name
                    // gets "#".
                    String firstChar = PinyinUtils.toPinyin(personDetail.name).substring(
                            0, 1).toUpperCase();
                    if (firstChar.matches("[A-Z]")) {
                        personDetail.sortLetter = firstChar;
                    } else {
                        personDetail.sortLetter = "#";
                    }
                }
            }

            // This check does not depend on excludeSelected. Selected people get SELECTED_LETTER
            // and are recorded for the move to the front.
            if (excludedIds != null && excludedIds.contains(personDetail.id)) {
                //排除
                personDetail.sortLetter = GroupMemberIndex.Letters.SELECTED_LETTER;
                excludeId.add(personDetail.id);
            }

            persons.add(personDetail);
        }

        // 根据a-z进行排序
        Collections.sort(persons, new Comparator<PersonDetail>() {
            @Override
            public int compare(PersonDetail lhs, PersonDetail rhs) {
                // A "#" on either side is checked first, so "#" entries sink toward the end; two
                // "#" entries compare equal. Names that tie by pinyin keep no defined order among
                // themselves.
                if (lhs.sortLetter.equals("#") && rhs.sortLetter.equals("#")) {
                    return 0;
                } else if (rhs.sortLetter.equals("#")) {
                    return -1;
                } else if (lhs.sortLetter.equals("#")) {
                    return 1;
                } else {
                    // Ties are broken by lowercase pinyin. Empty pinyin is filled from the name
                    // and stored on the person, so filterPersons can match it later.
                    if (rhs != null && rhs.name != null && lhs != null && lhs.name != null) {
                        if (StringUtils2.isEmpty(lhs.pinyin)) {
                            lhs.pinyin = PinyinUtils.toPinyin(lhs.name);
                        }
                        if (StringUtils2.isEmpty(rhs.pinyin)) {
                            rhs.pinyin = PinyinUtils.toPinyin(rhs.name);
                        }

                        return lhs.pinyin.toLowerCase().compareTo(rhs.pinyin.toLowerCase());
                    }

                    return -1;
                }
            }
        });

        //把排除的人员放在最前面
        if (excludeId.size() > 0) {
            // Each match is removed and reinserted at index 0, which shifts earlier entries right,
            // so the next index is still unvisited. For example, [A,B,S1,C,S2] becomes
            // [S2,S1,A,B,C], with the selected people in reverse of their sorted order.
            for (int i = 0; i < persons.size(); i++) {
                if (excludeId.contains(persons.get(i).id)) {
                    PersonDetail pd = persons.get(i);
                    persons.remove(i);
                    persons.add(0, pd);
                }
            }
        }
    }

    @Override
    public void showHint(String hint) {
        // An empty hint restores the full sorted list and updates the empty view to match.
        if (StringUtils2.isEmpty(hint)) {
            view.showPersons(persons);
            view.showEmptyView(ListUtils.isEmpty(persons));
        } else {
            filterPersons(hint);
        }
    }

    private void filterPersons(String hint) {
        // Name, phone and pinyin are matched one after another, and a person is added once at the
        // first match. An empty persons list leaves the view untouched.
        if (persons != null && persons.size() > 0) {
            filteredPersons = new ArrayList<>();
            for (int i = 0; i < persons.size(); i++) {
                PersonDetail personDetail = persons.get(i);
                if (!StringUtils2.isEmpty(personDetail.name)) {
                    // All three checks are case-sensitive substring matches on the raw hint.
                    if (personDetail.name.contains(hint)) {
                        filteredPersons.add(personDetail);
                        continue;
                    }
                }

                if (!StringUtils2.isEmpty(personDetail.defaultPhone)) {
                    if (personDetail.defaultPhone.contains(hint)) {
                        filteredPersons.add(personDetail);
                        continue;
                    }
                }
                if (!StringUtils2.isEmpty(personDetail.pinyin)) {
                    if (personDetail.pinyin.contains(hint)) {
                        filteredPersons.add(personDetail);
                    }
                }
            }
            view.showPersons(filteredPersons);
            view.showEmptyView(ListUtils.isEmpty(filteredPersons));
        }
    }

    private void loadPersonsByOrg(String orgId) {
        // An empty department id sends no request and leaves the current list on screen.
        if (StringUtils2.isEmpty(orgId)) {
            return;
        }


        Response.ResponseCallback callback = new Response.ResponseCallback() {
            @Override
            protected void onSuccess(Object data) {
                handlePersons((PersonListResult) data);
            }

            @Override
            protected void onError(NetworkException e) {
                ToastUtils2.showToast(context, e.getErrorMessage());
            }

            protected void handlePersons(PersonListResult personOut) {
                // A null result or list is ignored silently, so the view keeps whatever it last
                // showed.
                if (personOut == null || personOut.getPersonsList() == null) {
                    return;
                }
                sortPersons(personOut.getPersonsList());
                if (persons != null) {
                    view.showPersons(persons);
                    view.showEmptyView(ListUtils.isEmpty(persons));
                }
            }
        };
        GetPersonByOrgId request = new GetPersonByOrgId(callback);
        request.setCount(-1);
        request.setOrgId(orgId);
        NetworkManager.getInstance().execute(request);
    }
}
