/*
 * Manages the people of an external-friend tag screen: it loads people from the local person cache
 * by id, keeps them sorted in the persons field, filters them for search and sends tag edit and
 * delete requests. Two paths fill persons: showTagInfo reads the tag's external user ids, while
 * showLoadError fetches admin ids for a role named by the tag, stores them in signAdminIds and
 * calls loadPersonsByIds, which also passes ids missing from the cache to PersonLoader.
 * onSyncPersonEvent repeats that load for the stored ids without asking PersonLoader again. Cache
 * reads run in BackgroundTask.run and their results are applied in onSuccess, after which
 * refreshSelectedPersons passes any list held in ObjectHolder2 to the view and clears the holder.
 * Results go to the PersonSearchView, so bindView must come first.
 */
package com.galvonex.ui.presenter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.melvenix.android.dao.PersonCacheHelper;
import com.melvenix.android.network.BackgroundTask;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.util.PersonDetailUtils;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.ToastUtils2;
import com.melvenix.android.util.ObjectHolder2;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.galvonex.contact.helper.PersonLoader;
import com.galvonex.contact.role.activitys.PersonContactRolesActivity;
import com.galvonex.contact.role.activitys.RoleGroupsMainActivity;
import com.galvonex.domain.ExtFriendTagInfo;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.request.DeleteexttagRequest;
import com.galvonex.request.EditexttaguserRequest;
import com.galvonex.request.GetAllSignAdminRequest;
import com.galvonex.ui.contract.PersonCheckContract;
import com.galvonex.ui.view2.PersonSearchView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;

public class ExtfriendTagsDetailsPresenter implements PersonCheckContract {
    /**
     * Used for toasts and cast to Activity when the tag is deleted.
     */
    private Context context;
    /**
     * Full current list; loads and edits replace it, and search reads it without changing it.
     */
    private List<PersonDetail> persons = new ArrayList<>();
    private PersonSearchView view;
    /**
     * False by default, so loadPersonsByIds drops the current user unless setShowMe(true) runs
     * before the load; showTagInfo ignores this flag.
     */
    private boolean isShowMe = false;
    /**
     * Null until the role-admin request answers or fails; onSyncPersonEvent does nothing while it
     * is null.
     */
    private List<String> signAdminIds;

    public ExtfriendTagsDetailsPresenter(Context context) {
        this.context = context;
    }

    /**
     * 绑定view
     */
    @Override
    public void bindView(PersonSearchView view) {
        this.view = view;
    }

    /**
     * 是否是同一选择
     */
    @Override
    public boolean isSameSelection(List<PersonDetail> selects, List<PersonDetail> ids) {
        // Returns true only when every selected person's id appears in ids, in any order and with
        // extras allowed: selects {a,b} against ids {b,c,a} gives 2 matches out of 2, so true.
        if (selects == null || selects.isEmpty()) {
            return false;
        }
        if (ids == null || ids.isEmpty()) {
            return false;
        }
        // If ids is shorter than selects, some selected person cannot be in it, so the loop is
        // skipped.
        if (ids.size() < selects.size()) {
            return false;
        }
        int selected = 0;
        for (int i = 0; i < selects.size(); i++) {
            if (containsPerson(selects.get(i), ids)) {
                selected++;
            }
        }
        boolean rs = false;
        if (selected == selects.size()) {
            rs = true;
        }
        return rs;
    }

    /**
     * 是否包含某个人
     */
    @Override
    public boolean containsPerson(PersonDetail person, List<PersonDetail> ids) {
        // Compares ids with equals on person.id, so the person passed in must have a non-null id.
        if (person == null || ids == null) {
            return false;
        }
        for (int i = 0; i < ids.size(); i++) {
            if (person.id.equals(ids.get(i).id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 编辑标签人员
     */
    @Override
    public void showPersons(String tagName, final List<PersonDetail> persons, final boolean isDelete) {

        // Adds or removes the given people on the named tag; an empty list sends nothing.
        if (persons == null || persons.isEmpty()) {
            return;
        }
        EditexttaguserRequest request = new EditexttaguserRequest(new Response.ResponseCallback<Void>() {
            @Override
            protected void onSuccess(Void data) {
                // On delete, only the first local entry whose id equals the first person passed is
                // removed; on add, the local list is replaced by the passed people as given,
                // unsorted.
                if (isDelete) {
                    for (int i = 0; i < ExtfriendTagsDetailsPresenter.this.persons.size(); i++) {
                        if (ExtfriendTagsDetailsPresenter.this.persons.get(i).id.equals(persons.get(0).id)) {
                            ExtfriendTagsDetailsPresenter.this.persons.remove(i);
                            break;
                        }
                    }
                } else {
                    ExtfriendTagsDetailsPresenter.this.persons.clear();
                    ExtfriendTagsDetailsPresenter.this.persons.addAll(persons);
                }
                // Here the view gets letter groups, while the load paths hand it the sorted flat
                // list.
                view.onSearchResult(PersonDetailUtils.getLetterGroups(ExtfriendTagsDetailsPresenter.this.persons));
                view.showSearchError(PersonDetailUtils.getSortLetters(ExtfriendTagsDetailsPresenter.this.persons));
            }

            @Override
            protected void onFailure(NetworkException e) {
                ToastUtils2.show(context, e.getErrorMessage());
            }
        });
        request.setTagName(tagName);
        JSONArray personIds = new JSONArray();
        for (int i = 0; i < persons.size(); i++) {
            // People with an empty id are left out of the request, but the success callback still
            // matches on persons.get(0).
            if (!StringUtils2.isEmpty(persons.get(i).id)) {
                personIds.put(persons.get(i).id);
            }
        }
        // Exactly one of the add and delete arrays is filled; the other is set to null.
        if (isDelete) {
            request.setAddPersonIds(null);
            request.setDelPersonIds(personIds);
        } else {
            request.setAddPersonIds(personIds);
            request.setDelPersonIds(null);
        }
        NetworkManager.getInstance().execute(request);
    }

    /**
     * 同步人员信息
     */
    @Override
    public void onSyncPersonEvent() {
        // Reloads with saveMissing false, so ids still missing from the cache are not passed to
        // PersonLoader again.
        if (signAdminIds != null) {
            loadPersonsByIds(signAdminIds, false);
        }
    }

    private void loadPersonsByIds(final List<String> signAdminIds, final boolean saveMissing) {
        BackgroundTask.execute(null, new BackgroundTask.NetworkTaskCallback<Object>() {
            List<PersonDetail> loadedPersons;

            @Override
            public void onError(Object params, AbsException exception) {
            }

            @Override
            public void onSuccess(Object arg) {
                // A null or empty load keeps the previous list and view, but the held selection is
                // still applied.
                if (loadedPersons != null && !loadedPersons.isEmpty()) {
                    if (persons == null) {
                        persons = new ArrayList<>();
                    }
                    persons.clear();
                    persons.addAll(PersonDetailUtils.sortPersons(loadedPersons, "A"));
                    view.onSearchResult(persons);
                    view.showSearchError(PersonDetailUtils.getSortLetters(persons));
                }
                refreshSelectedPersons();
            }

            @Override
            public void run(Object param) throws AbsException {
                loadedPersons = PersonCacheHelper.getInstance().queryActiveByIds(signAdminIds, false);
                // 本地缺少部分人员，把缺少的id交给PersonLoader
                if (signAdminIds != null && saveMissing) {
                    // Collects the ids the cache lacks: ids [a,b,c] with a and c cached gives {b},
                    // and PersonLoader.loadPersons([b]) is called; the set also merges duplicate
                    // ids.
                    if (loadedPersons == null || loadedPersons.size() < signAdminIds.size()) {
                        Set<String> missingList = new HashSet<String>(signAdminIds);
                        if (loadedPersons != null) {
                            for (int i = 0; i < loadedPersons.size(); i++) {
                                missingList.remove(loadedPersons.get(i).id);
                            }
                        }
                        ArrayList<String> ids = new ArrayList<String>(missingList);
                        PersonLoader.getInstance().loadPersons(ids);
                    }
                }
                // The user and role filters run after the missing-id check, so people removed here
                // are not counted as missing and sent to PersonLoader.
                if (!isShowMe) {
                    removeCurrentMe(loadedPersons);
                }
                removeUsersInRoles(loadedPersons);
            }
        });
    }

    /**
     * 刷新选中的人员
     */
    private void refreshSelectedPersons() {
        // 刷新已选中的人员列表
        List<PersonDetail> selected = new ArrayList<>();
        // The held object is cast to List<PersonDetail> without a check; the holder is cleared
        // every time, so a held selection is applied at most once.
        if (ObjectHolder2.getInstance().getObject() != null) {
            List<PersonDetail> mlist = (List<PersonDetail>) ObjectHolder2.getInstance().getObject();
            selected.addAll(mlist);
            view.onSearchMore(selected);
        }
        ObjectHolder2.getInstance().clear();
    }

    /**
     * 删除当前的me
     */
    private void removeCurrentMe(List<PersonDetail> persons) {
        // Removes only the first entry that is the current user, then returns.
        if (persons == null || persons.isEmpty()) {
            return;
        }
        for (int i = 0; i < persons.size(); i++) {
            PersonDetail p = persons.get(i);
            if (Me.get().isCurrentMe(p.id)) {
                persons.remove(i);
                return;
            }
        }
    }

    /**
     * 移除角色页面给出的oid对应的人员
     */
    private void removeUsersInRoles(List<PersonDetail> list) {
        // Drops people whose oid is in a role screen's filter list; RoleGroupsMainActivity's list
        // is used first, and PersonContactRolesActivity's only when the first is null or empty.
        if (list == null || list.isEmpty()) {
            return;
        }
        List<String> filterPersonsIds = null;
        if (RoleGroupsMainActivity.filterOids != null && !RoleGroupsMainActivity.filterOids.isEmpty()) {
            filterPersonsIds = RoleGroupsMainActivity.filterOids;
        } else if (PersonContactRolesActivity.filterOids != null && !PersonContactRolesActivity.filterOids.isEmpty()) {
            filterPersonsIds = PersonContactRolesActivity.filterOids;
        }
        if (filterPersonsIds == null || filterPersonsIds.isEmpty()) {
            return;
        }
        // Walks backwards so that removing an entry does not shift the indices still to be
        // visited.
        for (int index = list.size() - 1; index >= 0; index--) {
            PersonDetail personDetail = list.get(index);
            if (!TextUtils.isEmpty(personDetail.oid) && filterPersonsIds.contains(personDetail.oid)) {
                list.remove(index);
            }
        }
    }

    /**
     * 设置是否显示自己
     */
    @Override
    public void setShowMe(boolean isShowMe) {
        this.isShowMe = isShowMe;
    }

    /**
     * 显示tag的人员信息
     */
    @Override
    public void showTagInfo(final ExtFriendTagInfo tagInfo) {
        // Without external users nothing is loaded and the current list stays.
        if (tagInfo == null || tagInfo.getExtUsers() == null || tagInfo.getExtUsers().isEmpty()) {
            return;
        }
        BackgroundTask.execute(null, new BackgroundTask.NetworkTaskCallback<Object>() {
            List<PersonDetail> loadedPersons;

            @Override
            public void onError(Object params, AbsException exception) {
                // 不做处理
            }

            @Override
            public void onSuccess(Object arg) {
                // Unlike loadPersonsByIds, this path applies the held selection only after a
                // non-empty load and removes neither the current user nor role-filtered people.
                if (loadedPersons != null && !loadedPersons.isEmpty()) {
                    if (persons == null) {
                        persons = new ArrayList<>();
                    }
                    persons.clear();
                    persons.addAll(PersonDetailUtils.sortPersons(loadedPersons, "A"));
                    view.onSearchResult(persons);
                    view.showSearchError(PersonDetailUtils.getSortLetters(persons));
                    refreshSelectedPersons();
                }
            }

            @Override
            public void run(Object param) throws AbsException {
                loadedPersons = PersonCacheHelper.getInstance().queryActiveByIds(tagInfo.getExtUsers(), true);
            }
        });
    }

    /**
     * 搜索人员，关键字为空时显示全部
     */
    @Override
    public void showHint(String hint) {
        // An empty keyword shows the whole stored list again.
        if (StringUtils2.isEmpty(hint)) {
            view.onSearchResult(persons);
            view.showSearchError(PersonDetailUtils.getSortLetters(persons));
            return;
        }
        filterPersons(hint);
    }

    /**
     * 过滤人员
     */
    private void filterPersons(String hint) {
        // With no stored people the view keeps whatever it showed before.
        if (persons == null || persons.size() <= 0) {
            return;
        }
        List<PersonDetail> searchPersons = new ArrayList<>();
        for (int i = 0; i < persons.size(); i++) {
            PersonDetail person = persons.get(i);
            // A person is added once if the name, default phone or pinyin matches; matching is a
            // case-sensitive substring test.
            if (!StringUtils2.isEmpty(person.name) && person.name.contains(hint)) {
                searchPersons.add(person);
            } else if (!StringUtils2.isEmpty(person.defaultPhone) && person.defaultPhone.contains(hint)) {
                searchPersons.add(person);
            } else if (!StringUtils2.isEmpty(person.pinyin) && person.pinyin.contains(hint)) {
                searchPersons.add(person);
            }
        }
        view.onSearchResult(searchPersons);
        view.showSearchError(PersonDetailUtils.getSortLetters(searchPersons));
    }

    /**
     * 删除tag
     */
    @Override
    public void showEmpty(String tagName) {
        // Deletes the tag; on success the screen closes without setting a result, and on failure
        // only a toast appears.
        DeleteexttagRequest request = new DeleteexttagRequest(new Response.ResponseCallback<Void>() {
            @Override
            protected void onSuccess(Void data) {
                ((Activity) context).finish();
            }

            @Override
            protected void onFailure(NetworkException e) {
                ToastUtils2.show(context, e.getErrorMessage());
            }
        });
        request.setTagName(tagName);
        NetworkManager.getInstance().execute(request);
    }

    /**
     * 获取角色下的人员
     */
    @Override
    public void showLoadError(String tagName) {
        // An empty tag name sends no request and leaves signAdminIds unchanged.
        if (StringUtils2.isEmpty(tagName)) {
            return;
        }
        GetAllSignAdminRequest request = new GetAllSignAdminRequest(new Response.ResponseCallback<List<String>>() {
            @Override
            protected void onSuccess(List<String> data) {
                handleAdminIds(data);
            }

            protected void handleAdminIds(List<String> persons) {
                if (persons == null || persons.size() <= 0) {
                    // An empty answer stores an empty id list and applies the held selection
                    // without loading anyone.
                    signAdminIds = new ArrayList<String>();
                    refreshSelectedPersons();
                } else {
                    signAdminIds = persons;
                    loadPersonsByIds(persons, true);
                }
            }

            @Override
            protected void onFailure(NetworkException e) {
                // Failure also stores an empty list, so later sync events load nothing, and the
                // held selection is not applied.
                signAdminIds = new ArrayList<String>();
                ToastUtils2.show(context, e.getErrorMessage());
            }
        });
        // The tag name is sent as the role id.
        request.setRoleId(tagName);
        NetworkManager.getInstance().execute(request);
    }
}
