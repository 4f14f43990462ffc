/*
 * Loads, deletes and resolves message-list classifies by combining the fixed ids "0" to "7" with
 * the custom classifies held in GroupClassifyCache. Network calls go through NetworkManager
 * observables. A successful response writes a notify time into TeamPrefs, refreshes the cache, and
 * posts ClassifyTypeChangedEvent or GroupFilterState on the bus. The selected classify id is read
 * from TeamPrefs.getEmpIdentifier(), and getCurrentClassify and isCustomClassify compare it
 * against the fixed ids. Each loadClassifyGroups call also fires fetchClassifyTypes, so every
 * group load refreshes the type list as well.
 */
package com.galvonex.im.group.filter;

import android.text.TextUtils;

import com.jgxxjs.yzj.R;
import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.data.prefs.TeamPrefs;
import com.melvenix.android.util.BusProvider;
import com.melvenix.android.util.ResourceUtils;
import com.galvonex.domain.GroupClassifyEntity;
import com.galvonex.im.group.filter.model.ClassifyTypeChangedEvent;
import com.galvonex.im.group.filter.model.GroupFilterState;
import com.galvonex.im.group.filter.cache.GroupClassifyCache;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.request.DeleteClassifyRequest;
import com.galvonex.request.GetClassifyGroupList;
import com.galvonex.request.GetClassifyTypeListRequest;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

public class GroupClassifyManager {
    /**
     * Receives the group ids of one classify on the main thread. It is called only when the
     * response carried a non-null groupIds list.
     */
    public interface OnGroupIdsListener {
        void onGroupIds(List<String> gids);
    }

    /**
     * Receives response.isSuccess() of the delete request on the main thread.
     */
    public interface OnDeleteListener {
        void onDeleted(boolean success);
    }

    /**
     * An empty classifyId returns before any request, so the listener is never called.
     * fetchClassifyTypes is passed 0, so that refresh leaves the "notifyClassify" pref untouched.
     * notifyTime is stored under "notifyGroupClassify" only when this request succeeds.
     */
    public static void loadClassifyGroups(final String classifyId, final long notifyTime, final OnGroupIdsListener listener) {
        if (TextUtils.isEmpty(classifyId)) {
            return;
        }
        //每次load group classify都顺便fetch一下最新的type
        fetchClassifyTypes(0);
        final GetClassifyGroupList request = new GetClassifyGroupList(null);
        request.setParam(classifyId, 0);
        NetworkManager.getInstance().observe(request)
                .flatMap(new Function<Response<GetClassifyGroupList.ClassifyGroupsResult>, ObservableSource<List<String>>>() {
                    @Override
                    public ObservableSource<List<String>> apply(final Response<GetClassifyGroupList.ClassifyGroupsResult> response) throws Exception {
                        // The cache and the timestamp change only on success with a result. A
                        // failure keeps the previous cache contents and the previous notify time.
                        if (response.isSuccess() && response.getResult() != null) {
                            TeamPrefs.putLong("notifyGroupClassify", notifyTime);
                            GroupClassifyCache.getInstance().setGroupsClassify(response.getResult().groups, response.getResult().classifyId);
                        }
                        // Emitting inside Observable.create lets a null result or a null groupIds
                        // complete without onNext. In that case neither the consumer below nor the
                        // listener runs.
                        return Observable.create(new ObservableOnSubscribe<List<String>>() {
                            @Override
                            public void subscribe(ObservableEmitter<List<String>> observableEmitter) throws Exception {
                                if (response.getResult() != null && response.getResult().groupIds != null) {
                                    observableEmitter.onNext(response.getResult().groupIds);
                                }
                                observableEmitter.onComplete();
                            }
                        });
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<String>>() {
                    @Override
                    public void accept(List<String> strings) throws Exception {
                        // GroupFilterState with enabled set to true is posted only when the loaded
                        // classify is the one currently selected. Loads for any other id just
                        // update the cache.
                        if (TextUtils.equals(TeamPrefs.getEmpIdentifier(), classifyId)) {
                            GroupFilterState state = new GroupFilterState();
                            state.enabled = true;
                            BusProvider.getBus().postOnMain(state);
                        }
                        // The listener may be null. refreshClassifyGroups in GroupFilterController
                        // passes null and relies only on the cache update.
                        if (listener != null) {
                            listener.onGroupIds(strings);
                        }
                    }
                });
    }


    /**
     * An empty id returns silently and never calls the listener. This method does not touch
     * GroupClassifyCache, so the caller must post ClassifyTypeChangedEvent to get the list
     * rebuilt.
     */
    public static void deleteClassify(final String id, final OnDeleteListener listener) {
        if (TextUtils.isEmpty(id)) {
            return;
        }
        final DeleteClassifyRequest request = new DeleteClassifyRequest(null);
        request.setParam(id);
        NetworkManager.getInstance().observe(request).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Response<DeleteClassifyRequest.DeleteClassifyResult>>() {
                    @Override
                    public void accept(Response<DeleteClassifyRequest.DeleteClassifyResult> response) throws Exception {
                        if (listener != null) {
                            listener.onDeleted(response.isSuccess());
                        }
                    }
                });
    }

    /**
     * Returns true when the selected id is none of "0", "1", "2", "4", "5", "6" or "7". For
     * example, "9" gives true and "2" gives false. A null id matches none of them and also gives
     * true.
     */
    public static boolean isCustomClassify() {
        final String emp = TeamPrefs.getEmpIdentifier();
        return !TextUtils.equals(emp, "0") && !TextUtils.equals(emp, "1")
                && !TextUtils.equals(emp, "2") && !TextUtils.equals(emp, "4")
                && !TextUtils.equals(emp, "5") && !TextUtils.equals(emp, "6")
                && !TextUtils.equals(emp, "7");
    }

    /**
     * Goes through getClassifyById, so a fixed id yields a freshly built entity, while any other
     * id yields whatever the cache returns for it.
     */
    public static GroupClassifyEntity getCurrentClassify() {
        return getClassifyById(TeamPrefs.getEmpIdentifier());
    }

    /**
     * Passing 0 for notifyTIme skips writing "notifyClassify". On success this method clears
     * "fetch_group_filter", replaces every cached classify with the response list, and posts
     * ClassifyTypeChangedEvent through postOnMain, so bus subscribers receive it on the main
     * thread.
     */
    public static void fetchClassifyTypes(final long notifyTIme) {
        final GetClassifyTypeListRequest request = new GetClassifyTypeListRequest(null);
        NetworkManager.getInstance().observe(request).subscribe(new Consumer<Response<GetClassifyTypeListRequest.ClassifyTypesResult>>() {
            @Override
            public void accept(Response<GetClassifyTypeListRequest.ClassifyTypesResult> response) throws Exception {
                if (response.isSuccess() && response.getResult() != null) {
                    AppPrefs.getInstance().putBoolean("fetch_group_filter", false);
                    if (notifyTIme != 0) {
                        TeamPrefs.putLong("notifyClassify", notifyTIme);
                    }
                    GroupClassifyCache.getInstance().replaceAllClassifies(response.getResult().classifies);
                    BusProvider.getBus().postOnMain(new ClassifyTypeChangedEvent());
                }
            }
        });
    }

    /**
     * 获取筛选列表
     *
     * @param useCache 是否在列表末尾加入“添加”项
     * @return 筛选列表
     */
    public static List<GroupClassifyEntity> getClassifyList(boolean useCache) {
        // The fixed entries come first in this order, then the custom classifies, then the
        // optional "3" entry. Popup positions follow this order.
        final List<GroupClassifyEntity> result = new ArrayList<>();
        result.add(new GroupClassifyEntity("0", ResourceUtils.getString2(R.string.show_all_message), false));
        result.add(new GroupClassifyEntity("4", ResourceUtils.getString2(R.string.group_single_chat), false));
        result.add(new GroupClassifyEntity("5", ResourceUtils.getString2(R.string.group_multi_chat), false));
        result.add(new GroupClassifyEntity("1", ResourceUtils.getString2(R.string.show_unread_message), false));
        //特别关心
        if (TeamPrefs.hasSpecialAttention()) {
            // The "6" entry is added only while TeamPrefs.hasSpecialAttention() is true.
            result.add(new GroupClassifyEntity("6", ResourceUtils.getString2(R.string.group_class_special_attention), false));
        }
        result.add(new GroupClassifyEntity("2", ResourceUtils.getString2(R.string.show_import_group), false));

        // A null or empty cache list adds nothing, which leaves only the fixed entries.
        List<GroupClassifyEntity> classifyEntities = GroupClassifyCache.getInstance().getNormalClassifies();
        if (classifyEntities != null && classifyEntities.size() > 0) {
            result.addAll(classifyEntities);
        }

        // When the flag is true, "3" (the add entry) is appended last. With special attention on
        // and two custom classifies, the list holds 6 fixed entries, plus 2 custom ones, plus "3",
        // for 9 in total.
        if (useCache) {
            result.add(new GroupClassifyEntity("3", ResourceUtils.getString2(R.string.add), false));
        }

        return result;
    }

    /**
     * Resolves "0" to "7" to new entities with localized names, including "7", which
     * getClassifyList never adds. Any other id, null included, is looked up in GroupClassifyCache.
     */
    public static GroupClassifyEntity getClassifyById(final String id) {
        if (TextUtils.equals(id, "0")) {
            return new GroupClassifyEntity("0", ResourceUtils.getString2(R.string.show_all_message), false);
        } else if (TextUtils.equals(id, "1")) {
            return new GroupClassifyEntity("1", ResourceUtils.getString2(R.string.show_unread_message), false);
        } else if (TextUtils.equals(id, "2")) {
            return new GroupClassifyEntity("2", ResourceUtils.getString2(R.string.show_import_group), false);
        } else if (TextUtils.equals(id, "3")) {
            return new GroupClassifyEntity("3", ResourceUtils.getString2(R.string.add), false);
        } else if (TextUtils.equals(id, "4")) {
            return new GroupClassifyEntity("4", ResourceUtils.getString2(R.string.group_single_chat), false);
        } else if (TextUtils.equals(id, "5")) {
            return new GroupClassifyEntity("5", ResourceUtils.getString2(R.string.group_multi_chat), false);
        } else if (TextUtils.equals(id, "6")) {
            return new GroupClassifyEntity("6", ResourceUtils.getString2(R.string.group_class_special_attention), false);
        } else if (TextUtils.equals(id, "7")) {
            return new GroupClassifyEntity("7", ResourceUtils.getString2(R.string.group_class_public_account), false);
        } else {
            return GroupClassifyCache.getInstance().getClassifyById(id);
        }
    }
}
