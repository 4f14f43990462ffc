/*
 * Loads the people for one list type in a background task, marks those already in a given group as
 * not selectable, and serves searches against the loaded list, pushing each result to the bound
 * view. persons holds the loaded list, and allPersons refers to the same list object, so removals
 * made through removePerson also show in it. setView, setListType and setGroupId have to be called
 * before loadPersons, which uses the view at once and the data source and group id in its run
 * step; setContext is needed for the error toast.
 */
package com.galvonex.contact.commperson;

import android.content.Context;
import android.text.TextUtils;

import com.melvenix.android.event.DeletePersonEvent;
import com.melvenix.android.network.BackgroundTask;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.util.ToastUtils2;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.galvonex.contact.commperson.persondatas.PersonDataSource;
import com.galvonex.contact.navorg.selectedOrgs.SelectedPersonsNotifier;

import java.util.ArrayList;
import java.util.List;

/**
 * 人员列表业务实现器
 */
public class PersonListPresenter implements PersonListContract.Presenter {

    private PersonListContract.View2 view;
    private List<PersonDetail> persons;
    /**
     * Set to the same list object as persons after a load; an empty search shows it in full.
     */
    private List<PersonDetail> allPersons;
    private PersonDataSource dataSource;
    private Context mContext;
    private String groupId;

    /**
     * 隐藏群组已存在的人员
     */
    private void hideCachedPersons(String groupId) {
        if (TextUtils.isEmpty(groupId)) {
            return;
        }
        if (persons == null || persons.isEmpty()) {
            return;
        }
        List<PersonDetail> cache = Cache.getGroupParticipants(groupId);
        if (cache == null || cache.isEmpty()) {
            return;
        }
        for (int i = 0; i < persons.size(); i++) {
            if (cache.contains(persons.get(i))) {
                persons.get(i).isShowInSelectViewBottm = false;
            }
        }
    }

    @Override
    public void setView(PersonListContract.View2 v) {
        view = v;
    }

    @Override
    public void removePerson(DeletePersonEvent ev) {

        if (ev == null) {
            return;
        }

        if (ev.personDetail == null) {
            return;
        }

        PersonDetail p = ev.personDetail;

        if (persons != null && !persons.isEmpty()) {
            // The list is shown again only when the person was actually in it; unselectParentsOf
            // runs in either case.
            if (persons.remove(p)) {
                view.showPersons(persons, false);
            }
        }

        SelectedPersonsNotifier.unselectParentsOf(p);

    }

    @Override
    public void setListType(int listType) {
        // Each call builds a new data source, so a list type set later replaces the earlier one
        // for later loads.
        dataSource = new PersonDataSource(listType);
    }

    @Override
    public void loadPersons(final Object... args) {
        // Loading is shown before the task starts; both onSuccess and onError hide it again.
        view.showLoading(true);
        BackgroundTask.execute(null, new BackgroundTask.NetworkTaskCallback<Object>() {
            @Override
            public void run(Object o) throws AbsException {
                // The loaded list and the group marking are stored in fields in the run step, so
                // onSuccess and later searches read them from there.
                persons = dataSource.getProvider().loadPersons(args);
                hideCachedPersons(groupId);
                allPersons = persons;
            }

            @Override
            public void onSuccess(Object result) {
                view.showLoading(false);
                // A null load shows nothing, while an empty list is still passed to the view.
                if (persons != null) {
                    view.showPersons(persons, false);
                }
            }

            @Override
            public void onError(Object o, AbsException exp) {
                view.showLoading(false);
                ToastUtils2.show(mContext, exp.getMessage());
            }
        });
    }

    @Override
    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    @Override
    public void search(String input) {
        // 没有联系人，不需要过滤
        if (persons == null || persons.isEmpty()) {
            view.showPersons(null, true);
            return;
        }

        if (TextUtils.isEmpty(input)) {
            // Empty input is sent as a normal load, not a search, so the full list returns without
            // the search-empty text.
            view.showPersons(allPersons, false);
            return;
        }

        List<PersonDetail> result = new ArrayList<>();

        for (int i = 0; i < persons.size(); i++) {
            PersonDetail item = persons.get(i);
            String mobile = item.defaultPhone;
            String nameString = item.name;
            String p = item.pinyin;

            if (!TextUtils.isEmpty(nameString)
                    && nameString.contains(input)) {
                result.add(item);
                continue;
            } else if (!TextUtils.isEmpty(mobile)
                    && mobile.contains(input)) {
                result.add(item);
                continue;
            } else if (!TextUtils.isEmpty(p) && p.contains(input)) {
                result.add(item);
                continue;
            }
        }
        view.showPersons(result, true);

    }

    @Override
    public void setContext(Context context) {
        mContext = context;
    }
}
