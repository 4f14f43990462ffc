/*
 * Loads the people for a selection screen in a BackgroundTask and hands them to a
 * PersonListListener. start builds fresh lists, then loadData shows a progress dialog and runs the
 * task. The task reads the selected people from the cache by cacheKey plus any extra persons, adds
 * the cached recent people to the "*" section, loads the tab's people from the
 * PersonSourceFactory, and flags the entries to hide through filterPersons. onSuccess or onFail
 * then deliver the result. The setters are read when the task runs, so they should be called
 * before start.
 */
package com.galvonex.contact.personselected.presenter;

import android.app.Activity;
import android.content.Context;

import com.melvenix.android.network.BackgroundTask;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.PersonDetailUtils;
import com.melvenix.android.util.ProgressDialogHolder;
import com.melvenix.android.util.ToastUtils2;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.galvonex.contact.personselected.contract.PersonListListener;
import com.galvonex.contact.personselected.source.PersonSourceFactory;
import com.galvonex.utils.PersonDetailLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class PersonSelectPresenter {
    /**
     * Holds the list given to the listener; initLists empties it and onSuccess appends to it.
     */
    private List<PersonDetail> persons;
    private List<PersonDetail> recentPersons;
    private List<PersonDetail> bPersons;
    private List<PersonDetail> aPersons;
    /**
     * Stays null until initLists runs; run then replaces it with the cache result, which can be
     * null when no extra persons are set.
     */
    private List<PersonDetail> selectedPersons = null;
    /**
     * Chooses the branch in loadData: "A" and "B" load and sort, and any other key with
     * useSourceOnly false leaves the result null.
     */
    private String tabKey="A";
    /**
     * hideSelected takes precedence: when it applies, filterPersons does not check selectedIds at
     * all.
     */
    private boolean hideSelected = false;
    private boolean hideCachedIds = false;
    /**
     * Matched against PersonDetail.id when hideCachedIds is set.
     */
    private ArrayList<String> selectedIds;
    private PersonListListener listener;
    private Context context;
    private PersonSourceFactory source;
    /**
     * Set up with its "*" section by initLists at start; loadData adds the recent people to it.
     */
    private TreeMap<String, List<PersonDetail>> sectionMap;
    private List<PersonDetail> extraPersons;
    /**
     * When true, the source list is used as given, with no loadDetails and no sorting.
     */
    private boolean useSourceOnly = false;
    /**
     * 用于从缓存读取已选人员
     */
    private String cacheKey;
    /**
     * Matched against getExtPersonWbUserId, not against id.
     */
    private List<String> excludedIds;

    public PersonSelectPresenter () {

    }

    public PersonSelectPresenter(Context context, String tabKey, boolean hideSelected, boolean hideCachedIds, ArrayList<String> selectedIds) {
        this.context = context;
        this.tabKey = tabKey;
        this.hideSelected = hideSelected;
        this.hideCachedIds = hideCachedIds;
        this.selectedIds = selectedIds;
    }

    private void initLists() {
        persons = new ArrayList<PersonDetail>();
        recentPersons = new ArrayList<PersonDetail>();
        bPersons = new ArrayList<PersonDetail>();
        aPersons = new ArrayList<PersonDetail>();
        selectedPersons = new ArrayList<PersonDetail>();
        sectionMap = new TreeMap<>();
        sectionMap.put("*", new ArrayList<PersonDetail>());
    }

    private void loadData() {
        // Requires an Activity context, because the dialog call casts it.
        ProgressDialogHolder.getInstance().showDialog((Activity) context, "", true, true);

        BackgroundTask.execute(null, new BackgroundTask.NetworkTaskCallback<Object>() {

            // Stays null unless a branch assigns it; filterPersons also returns null for null or
            // empty input.
            List<PersonDetail> result;

            @Override
            public void run(Object object) throws AbsException {
                // Replaces the empty list that initLists created, so the cache result is used
                // directly.
                selectedPersons = Cache.getGroupParticipants(cacheKey);
                if (extraPersons != null && extraPersons.size() > 0) {
                    if (selectedPersons == null) {
                        selectedPersons = new ArrayList<>();
                    }
                    selectedPersons.addAll(extraPersons);
                }
                recentPersons = Cache.loadSynchedPersons();
                if (recentPersons != null && recentPersons.size() > 0) {
                    // Depends on start having run initLists, which creates the "*" entry that get
                    // returns here.
                    sectionMap.get("*").addAll(recentPersons);
                }
                if (useSourceOnly) {
                    aPersons = source.getPersonSource().loadPersons(tabKey);
                    result = aPersons;
                } else if ("A".equals(tabKey)) {
                    aPersons = source.getPersonSource().loadPersons(tabKey);
                    aPersons = PersonDetailLoader.loadDetails(aPersons);
                    // If loadDetails gives null, result stays null. An empty "A" list is still
                    // sorted, but an empty "B" list skips sorting and leaves result null.
                    if (aPersons != null) {
                        result = PersonDetailUtils.sortPersons(aPersons,tabKey);
                    }
                } else if ("B".equals(tabKey)) {
                    bPersons = source.getPersonSource().loadPersons(tabKey);
                    bPersons = PersonDetailLoader.loadDetails(bPersons);

                    if (bPersons != null && bPersons.size() > 0) {
                        result = PersonDetailUtils.sortPersons(bPersons,tabKey);
                        if (result == null) {
                            result = new ArrayList<>();
                        }
                    }
                }
                // filterPersons works on a copy and only clears flags, so no person is removed
                // from the list.
                result = filterPersons(result);
            }

            @Override
            public void onFail(Object param, AbsException e) {
                // When the activity is finishing, this returns before dismissing the dialog or
                // notifying the listener.
                if (ActivityUtils.isActivityFinishing(context)) {
                    return;
                }
                ProgressDialogHolder.getInstance().dismissDialog();
                if (e != null) {
                    ToastUtils2.showToast(context, e.getMessage());
                }
                if (listener != null) {
                    listener.onDataLoaded(null);
                }
            }

            @Override
            public void onSuccess(Object param) {
                if (ActivityUtils.isActivityFinishing(context)) {
                    return;
                }
                // With a non-null result, the listener receives the presenter's own accumulated
                // list rather than result itself; with a null result, it receives null.
                if (listener != null && result != null) {
                    persons.addAll(result);
                    listener.onDataLoaded(persons);
                } else if (listener != null) {
                    listener.onDataLoaded(result);
                }
                // Selected people are delivered after the main list, and the dialog is dismissed
                // last.
                listener.onSelectedLoaded(selectedPersons);
                ProgressDialogHolder.getInstance().dismissDialog();
            }
        });
    }



    /**
     * Returns a copy of persons with isShowInSelectViewBottm set to false on matches, or null for
     * null or empty input. Matching uses contains, so selectedPersons relies on
     * PersonDetail.equals. For example, with hideSelected on, selected [X] and input [X, Y], X is
     * flagged false and Y is left as it was. The flag is only ever cleared here, never set to
     * true.
     */
    private List<PersonDetail> filterPersons(List<PersonDetail> persons) {
        List<PersonDetail> list = null;
        if (persons != null && persons.size() > 0) {
            if (persons.size() > 0) {
                list = new ArrayList<>();
                list.addAll(persons);
                if (hideSelected && selectedPersons != null && selectedPersons.size() > 0) {
                    for (int i = 0; i < list.size(); i++) {
                        if (selectedPersons.contains(list.get(i))) {
                            list.get(i).isShowInSelectViewBottm = false;
                        }
                    }
                } else if (hideCachedIds && selectedIds != null && selectedIds.size() > 0) {
                    for (int i = 0; i < list.size(); i++) {
                        if (selectedIds.contains(list.get(i).id)) {
                            list.get(i).isShowInSelectViewBottm = false;
                        }
                    }
                }
                // Exclusions apply on top of whichever of the two rules above ran.
                if (excludedIds != null && excludedIds.size() > 0) {
                    for (int i = 0; i < list.size(); i++) {
                        if (excludedIds.contains(list.get(i).getExtPersonWbUserId())) {
                            list.get(i).isShowInSelectViewBottm = false;
                        }
                    }
                }
            }
        }
        return list;
    }

    public void setPersonSource(PersonSourceFactory source) {
        this.source = source;
    }

    public void setListener(PersonListListener listener) {
        this.listener = listener;
    }

    /**
     * Each call rebuilds every list, so data from an earlier load is discarded.
     */
    public void start() {
        initLists();
        loadData();
    }

    public void setExtraPersons(List<PersonDetail> extraNetPersons) {
        // Copies the argument; null gives an empty list, which loadData skips.
        extraPersons = new ArrayList<>();
        if (extraNetPersons != null) {
            extraPersons.addAll(extraNetPersons);
        }
    }

    public void setExcludedIds(List<String> excludedIds) {
        // Copies the argument; null gives an empty list, which means nothing is excluded.
        this.excludedIds = new ArrayList<>();
        if (excludedIds != null) {
            this.excludedIds.addAll(excludedIds);
        }
    }

    public void setUseSourceOnly(boolean b) {
        useSourceOnly=b;
    }

    public void setCacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
    }
}
