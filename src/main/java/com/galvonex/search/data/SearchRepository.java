/*
 * Runs local searches over the contact cache, the message database and the person cache, doing the
 * lookup work on the RxJava io scheduler. searchContacts, searchMessages and searchGroups each
 * build an Observable that emits one result list and pass it to subscribeResults, which delivers
 * it to the caller's Consumer on the Android main thread. searchPeople instead returns its
 * Observable unsubscribed, so the caller chooses the observing thread. Group search narrows chats
 * to those with an inactive, named member other than the current user.
 */
package com.galvonex.search.data;

import android.text.TextUtils;

import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.dao.PersonCacheHelper;
import com.melvenix.android.dao.XTMessageDataHelper;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.b.SearchCache;
import com.galvonex.log.Logger;
import com.galvonex.search.entity.SearchInfo;
import com.galvonex.search.entity.SearchInfoResult;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地搜索
 */
public class SearchRepository implements SearchDataSource {
    /**
     * Returns null for a null person, so callers must skip null results, as searchPeople does when
     * filling infoList.
     */
    private SearchInfo toSearchInfo(PersonDetail person, int searchType) {
        if (person == null) {
            return null;
        }
        SearchInfo searchInfo = new SearchInfo();
        searchInfo.person = person;
        searchInfo.searchType = searchType;
        return searchInfo;
    }

    /**
     * Lookups run on the io scheduler and the consumer is called on the main thread; an error is
     * only logged, so on failure the consumer is never called.
     */
    private static void subscribeResults(Observable<List<SearchInfo>> observable, Consumer<List<SearchInfo>> consumer) {
        observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(consumer, error -> Logger.e("SearchRepository", "search failed", error));
    }

    /**
     * The inner Observable chain has no scheduler, so subscribe finishes synchronously and result
     * is fully filled before it is returned; callers run this inside the io subscription.
     */
    private static List<SearchInfo> findGroupsWithMembers(final String keyword) {
        final List<SearchInfo> result = new ArrayList<>();
        List<SearchInfo> list = new XTMessageDataHelper(MelvenixApplication.getContext(), 0, null).searchSingleChats(keyword, 0, false);
        // Null or empty chat results give an empty list, never null.
        if (list == null || list.isEmpty()) {
            return result;
        }
        // 保留含有未激活成员（非本人且有名称）的群组
        Observable.fromIterable(list)
                .filter(new Predicate<SearchInfo>() {
                    @Override
                    public boolean test(SearchInfo info) throws Exception {
                        // Entries without a group or group id are dropped, because the member
                        // lookup below needs the id.
                        return info.group != null && !TextUtils.isEmpty(info.group.groupId);
                    }
                }).flatMap(new Function<SearchInfo, ObservableSource<SearchInfo>>() {
            // Emits the group once at the first qualifying member. For example, with members
            // [current user inactive, B active, C inactive and named], the loop skips the first
            // two and returns at C; if none qualifies, nothing is emitted.
            public ObservableSource<SearchInfo> checkMembers(SearchInfo info) {
                List<PersonDetail> members = XTMessageDataHelper.loadPaticipant(info.group.groupId);
                if (!members.isEmpty()) {
                    for (PersonDetail member : members) {
                        if (!member.isAcitived() && !member.id.equals(Me.get().id) && !TextUtils.isEmpty(member.name)) {
                            return Observable.just(info);
                        }
                    }
                }
                return Observable.empty();
            }

            @Override
            public ObservableSource<SearchInfo> apply(SearchInfo info) throws Exception {
                return checkMembers(info);
            }
        }).subscribe(new Consumer<SearchInfo>() {
            public void collect(SearchInfo info) {
                result.add(info);
            }

            @Override
            public void accept(SearchInfo searchInfo) throws Exception {
                collect(searchInfo);
            }
        });
        return result;
    }

    @Override
    public void searchContacts(final String keyword, final int searchType, Consumer<List<SearchInfo>> consumer) {
        subscribeResults(Observable.create(new ObservableOnSubscribe<List<SearchInfo>>() {
            @Override
            public void subscribe(ObservableEmitter<List<SearchInfo>> emitter) {
                // A null or empty cache result still produces an empty list, so the consumer
                // receives a non-null list.
                List<SearchInfo> resultList = new ArrayList<>();
                // The search type is passed on as the row limit of the contact search.
                List<SearchInfo> contacts = SearchCache.getInstance().search(keyword, true, true, false, true, true, false, searchType);
                if (contacts != null && !contacts.isEmpty()) {
                    resultList.addAll(contacts);
                }
                emitter.onNext(resultList);
            }
        }), consumer);
    }

    @Override
    public void searchMessages(final String keyword, final int loadCount, Consumer<List<SearchInfo>> consumer) {
        Observable<List<SearchInfo>> observable = Observable.create(new ObservableOnSubscribe<List<SearchInfo>>() {
            @Override
            public void subscribe(ObservableEmitter<List<SearchInfo>> emitter) {
                List<SearchInfo> resultList = new ArrayList<>();
                // A positive loadCount is raised by one before the lookup, so 5 becomes 6; zero or
                // negative values pass through unchanged.
                List<SearchInfo> messages = new XTMessageDataHelper(MelvenixApplication.getContext(), 0, null).searchPublicAccounts(keyword, loadCount > 0 ? loadCount + 1 : loadCount);
                if (messages != null && !messages.isEmpty()) {
                    resultList.addAll(messages);
                }
                emitter.onNext(resultList);
            }
        });
        subscribeResults(observable, consumer);
    }

    @Override
    public void searchGroups(final String keyword, Consumer<List<SearchInfo>> consumer) {
        subscribeResults(Observable.create(new ObservableOnSubscribe<List<SearchInfo>>() {
            @Override
            public void subscribe(ObservableEmitter<List<SearchInfo>> emitter) {
                // findGroupsWithMembers blocks until done, which is fine here because this runs on
                // the io scheduler.
                emitter.onNext(SearchRepository.findGroupsWithMembers(keyword));
            }
        }), consumer);
    }

    @Override
    public Observable<SearchInfoResult> searchPeople(final boolean external, final String keyword) {
        return Observable.create(new ObservableOnSubscribe<SearchInfoResult>() {
            @Override
            public void subscribe(ObservableEmitter<SearchInfoResult> emitter) {
                List<PersonDetail> resultList = new ArrayList<>();
                SearchInfoResult srchResult;
                List<PersonDetail> persons = null;
                // A null keyword skips all lookups and yields a result with an empty infoList.
                if (keyword != null) {
                    // 关键字含多字节字符（如中文）时按名称搜索
                    if (keyword.length() != keyword.getBytes().length) {
                        if (!external) {
                            persons = PersonCacheHelper.getInstance().searchByName(keyword);
                        } else {
                            persons = PersonCacheHelper.getInstance().searchExtByName(keyword);
                        }
                    } else {
                        if (!external) {
                            persons = PersonCacheHelper.getInstance().searchByPhoneOrPinyin(keyword);
                        } else {
                            // External people have no pinyin path here; single-byte keywords match
                            // them by phone only.
                            persons = PersonCacheHelper.getInstance().searchExtByPhone(keyword);
                        }
                    }
                }
                if (persons != null) {
                    resultList.addAll(persons);
                }
                srchResult = new SearchInfoResult();
                srchResult.hasLoaded = true;
                srchResult.infoList = new ArrayList<>();
                for (int i = 0; i < resultList.size(); i++) {
                    // The type records the source: SEARCHTYPE_CONTACT for internal people,
                    // SEARCHTYPE_EXT_PERSON for external ones.
                    SearchInfo info = toSearchInfo(resultList.get(i), !external ? SearchInfo.SEARCHTYPE_CONTACT : SearchInfo.SEARCHTYPE_EXT_PERSON);
                    if (info != null) {
                        srchResult.infoList.add(info);
                    }
                }
                if (srchResult.infoList != null) {
                    emitter.onNext(srchResult);
                }
                // Completing lets subscribers waiting on the stream's end finish after the single
                // result.
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io());
    }

}
