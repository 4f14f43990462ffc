/*
 * Shows the people whose ids arrive in the starting intent, sorted by the first letter of their
 * pinyin with "#" entries last, and lets the view filter the list or remove entries. start reads
 * the ids and queries the person cache in a BackgroundTask. The sorted results are appended to
 * personList, which search, removePerson and onActivityResult all read or replace. A result with
 * request code 11 replaces the list with one passed through ObjectHolder2. Every path that shows
 * data calls view directly, so setView has to come before start.
 */
package com.melvenix.android.ui.viewmodel;

import android.content.Context;
import android.content.Intent;

import com.melvenix.android.dao.PersonCacheHelper;
import com.melvenix.android.event.DeletePersonEvent;
import com.melvenix.android.network.BackgroundTask;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.ui.iview.MemberSelectView;
import com.melvenix.android.util.ObjectHolder2;
import com.melvenix.android.util.PinyinUtils;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.ToastUtils2;
import com.dornemex.eas.eclite.model.PersonDetail;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MemberSelectViewModelImpl implements MemberSelectViewModel {
    private Intent intent;
    private Context context;
    private List<PersonDetail> personList;
    private List<String> memberIds;

    private MemberSelectView view;

    public MemberSelectViewModelImpl(Context context, Intent _intent) {
        this.context = context;
        this.intent = _intent;
    }

    /**
     * The list is created even without an intent, but memberIds may stay null, and loadMembers
     * then does nothing.
     */
    private void loadArguments() {
        if (intent != null) {
            memberIds = intent.getStringArrayListExtra("intent_secretdept_members_ids");
        }

        personList = new ArrayList<>();
    }

    /**
     * Null or empty ids start no task, so nothing is shown.
     */
    private void loadMembers(final List<String> personIds) {
        if (personIds != null && personIds.size() > 0) {
            // The cache query runs in run(); onSuccess then shows the sorted list.
            BackgroundTask.execute(context, new BackgroundTask.NetworkTaskCallback<Object>() {
                List<PersonDetail> persons;

                @Override
                public void run(Object obj) throws AbsException {
                    persons = PersonCacheHelper.getInstance().queryActiveByIds(personIds, false);

                    // A null query result leaves personList empty, and onSuccess still shows it.
                    if (persons != null) {
                        personList.addAll(sortPersons(persons));
                    }
                }

                @Override
                public void onSuccess(Object obj) {
                    if (personList != null) {
                        view.showPersons(personList);
                    }
                }

                @Override
                public void onFail(Object obj, AbsException e) {
                    // On failure only a toast appears; personList keeps whatever it already held.
                    ToastUtils2.showToast(context, e.getMessage());
                }
            });
        }
    }

    /**
     * Null or empty input is returned as is. Otherwise data is cleared and refilled from a copy
     * while sortLetter is set, then sorted in place, so the caller's own list comes back sorted.
     */
    private List<PersonDetail> sortPersons(List<PersonDetail> data) {
        if (data == null || data.size() <= 0) {
            return data;
        }

        List<PersonDetail> result = new ArrayList<PersonDetail>();
        result.addAll(data);
        data.clear();

        String firstLetter;

        // 插入所有的用户时按照首字母排序
        for (PersonDetail p : result) {
            if (p.pinyin != null && p.pinyin.length() > 0) {
                // sortLetter is the upper-cased first pinyin character when it is A to Z, else
                // "#"; e.g. "zhang" gives "Z" and "3abc" gives "#". Without pinyin the letter
                // comes from PinyinUtils.getPinyin(name), and an empty name gives "#".
                firstLetter = p.pinyin.substring(0, 1).toUpperCase();
                if (!firstLetter.matches("[A-Z]")) {
                    p.sortLetter = "#";
                } else {
                    p.sortLetter = firstLetter;
                }
            } else {
                if (StringUtils2.isEmpty(p.name)) {
                    p.sortLetter = "#";
                } else {
                    firstLetter = PinyinUtils.getPinyin(p.name).substring(0, 1).toUpperCase();
                    if (!firstLetter.matches("[A-Z]")) {
                        p.sortLetter = "#";
                    } else {
                        p.sortLetter = firstLetter;
                    }
                }
            }
            data.add(p);
        }

        // "#" entries sort after all lettered ones and tie with each other; lettered ones compare
        // by full lower-cased pinyin, so "li" comes before "Liu". An empty pinyin is first filled
        // from the name, which changes the stored person.
        Collections.sort(data, new Comparator<PersonDetail>() {
            @Override
            public int compare(PersonDetail lhs, PersonDetail rhs) {
                if (lhs.sortLetter.equals("#") && rhs.sortLetter.equals("#"))
                    return 0;
                if (rhs.sortLetter.equals("#"))
                    return -1;
                if (lhs.sortLetter.equals("#"))
                    return 1;

                if (lhs != null && rhs != null) {
                    if (StringUtils2.isEmpty(lhs.pinyin)) {
                        lhs.pinyin = PinyinUtils.getPinyin(lhs.name);
                    }

                    if (StringUtils2.isEmpty(rhs.pinyin)) {
                        rhs.pinyin = PinyinUtils.getPinyin(rhs.name);
                    }

                    return lhs.pinyin.toLowerCase().compareTo(rhs.pinyin.toLowerCase());
                }

                return -1;
            }
        });

        return data;
    }

    private List<PersonDetail> filterPersons(String keyword) {
        List<PersonDetail> result = new ArrayList<PersonDetail>();

        if (personList != null && personList.size() > 0) {
            for (PersonDetail p : personList) {
                // Plain case-sensitive substring match on name, pinyin or defaultPhone, always run
                // against the full personList; e.g. "zh" matches pinyin "zhang" but "ZH" does not.
                if ((p.name != null && p.name.indexOf(keyword) >= 0) || (p.pinyin != null && p.pinyin.indexOf(keyword) >= 0) || (p.defaultPhone != null && p.defaultPhone.indexOf(keyword) >= 0)) {
                    result.add(p);
                }
            }
        }

        return result;
    }

    @Override
    public void removePerson(DeletePersonEvent deletePersonEvent) {
        // A null event or empty id returns without redrawing.
        if (deletePersonEvent == null || StringUtils2.isEmpty(deletePersonEvent.personId)) {
            return;
        }

        // Only the first person whose id matches is removed; with no match the list is still
        // redrawn.
        for (int index = 0; index < personList.size(); index++) {
            if (personList.get(index).id.equals(deletePersonEvent.personId)) {
                personList.remove(index);
                break;
            }
        }

        // Shows the full list, not any filtered search result the view was showing.
        view.showPersons(personList);
    }

    @Override
    public void setView(MemberSelectView view) {
        this.view = view;
    }

    @Override
    public void search(String keyword) {
        // An empty keyword restores the current full list.
        if (keyword.length() > 0) {
            view.showPersons(filterPersons(keyword));
        } else {
            view.showPersons(personList);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes are ignored and leave the holder untouched.
        if (requestCode == 11) {
            List<PersonDetail> data1 = (List<PersonDetail>) ObjectHolder2.getInstance().getObject();

            if (data1 != null) {
                if (personList != null) {
                    personList.clear();
                } else {
                    personList = new ArrayList<PersonDetail>();
                }

                personList.addAll(sortPersons(data1));
                view.showPersons(personList);
            }
            // The holder is cleared even when it held nothing.
            ObjectHolder2.getInstance().setObject(null);
        }
    }

    @Override
    public void start() {
        // loadArguments has to come first: it sets memberIds and creates the personList that the
        // task appends to, so calling start again drops earlier results.
        loadArguments();
        loadMembers(memberIds);
    }
}
