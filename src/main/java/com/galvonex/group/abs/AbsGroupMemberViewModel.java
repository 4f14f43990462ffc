package com.galvonex.group.abs;

import android.app.Application;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.cache.GroupCacheItem;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.galvonex.group.index.GroupMemberIndex;
import com.galvonex.group.look.NoOpCallback;
import com.galvonex.utils.RxThreads;
import com.melvenix.android.util.PinyinUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;

/**
 * Loads a group's members for the member screens: each participant gets a pinyin and a sort
 * letter, the callback may leave members out and add others, the list is sorted (special
 * sections such as the administrators first, A-Z by pinyin, "#" last), indexed by letter, and the
 * callback may reorder it before it is posted.
 */
public class AbsGroupMemberViewModel extends AndroidViewModel {

    /**
     * The steps a screen may change while its members load: isExcluded runs for every
     * participant, fillMembers once after, onSorted on the sorted list.
     */
    public interface MemberCallback {
        boolean isExcluded(PersonDetail member);

        void fillMembers(Group group, List<PersonDetail> result);

        void onSorted(List<PersonDetail> result);
    }

    /**
     * The members last posted, in display order.
     */
    protected List<PersonDetail> members = new ArrayList<>();
    private final MutableLiveData<GroupMemberResult> membersLiveData = new MutableLiveData<>();
    private Group group;

    public AbsGroupMemberViewModel(@NonNull Application application) {
        super(application);
    }

    protected MemberCallback createCallback() {
        return new NoOpCallback();
    }

    /**
     * A group given here is used as it is; otherwise loadMembers reads the group by id.
     */
    public void setGroup(Group group) {
        this.group = group;
    }

    public Group getGroup() {
        return group;
    }

    public MutableLiveData<GroupMemberResult> getMembersLiveData() {
        return membersLiveData;
    }

    /**
     * Loads in the background and posts the result on the main thread. Nothing is posted when no
     * group is set and none is stored under groupId.
     */
    public void loadMembers(final String groupId) {
        RxThreads.subscribeAsync(new ObservableOnSubscribe<GroupMemberResult>() {
            @Override
            public void subscribe(ObservableEmitter<GroupMemberResult> emitter) throws Exception {
                Group g = group;
                if (g == null && !TextUtils.isEmpty(groupId)) {
                    g = Cache.loadGroup(groupId);
                }
                if (g != null) {
                    if (g.paticipant == null || g.paticipant.isEmpty()) {
                        GroupCacheItem.loadPaticipant(g);
                    }
                    group = g;
                    emitter.onNext(collectMembers(g));
                }
                emitter.onComplete();
            }
        }, new Consumer<GroupMemberResult>() {
            @Override
            public void accept(GroupMemberResult result) throws Exception {
                membersLiveData.setValue(result);
            }
        });
    }

    private GroupMemberResult collectMembers(Group g) {
        MemberCallback callback = createCallback();
        List<PersonDetail> result = new ArrayList<>();
        if (g.paticipant != null) {
            for (PersonDetail person : g.paticipant) {
                if (person == null) {
                    continue;
                }
                fillPinyinAndSortLetter(person);
                if (!callback.isExcluded(person)) {
                    result.add(person);
                }
            }
        }
        callback.fillMembers(g, result);
        sort(result);
        Pair<List<String>, Map<String, Integer>> pair = buildLetterIndex(result);
        callback.onSorted(result);
        return refreshMembers(result, pair);
    }

    /**
     * The sort letter is the first letter of the pinyin (made from the name when missing), upper
     * case, or "#" when that is no letter A-Z.
     */
    protected void fillPinyinAndSortLetter(PersonDetail person) {
        if (TextUtils.isEmpty(person.pinyin) && !TextUtils.isEmpty(person.name)) {
            person.pinyin = PinyinUtils.toPinyin(person.name);
        }
        String letter = TextUtils.isEmpty(person.pinyin) ? "" : person.pinyin.substring(0, 1).toUpperCase();
        person.sortLetter = letter.matches("[A-Z]") ? letter : GroupMemberIndex.Letters.OTHER_LETTER;
    }

    protected void sort(List<PersonDetail> list) {
        Collections.sort(list, new Comparator<PersonDetail>() {
            @Override
            public int compare(PersonDetail lhs, PersonDetail rhs) {
                int rank = Integer.compare(rank(lhs.sortLetter), rank(rhs.sortLetter));
                if (rank != 0) {
                    return rank;
                }
                if (rank(lhs.sortLetter) == 1) {
                    String l = lhs.pinyin == null ? "" : lhs.pinyin.toLowerCase();
                    String r = rhs.pinyin == null ? "" : rhs.pinyin.toLowerCase();
                    return l.compareTo(r);
                }
                return 0;
            }
        });
    }

    /**
     * 0 for special sections (administrators, chosen members), 1 for A-Z, 2 for "#".
     */
    private static int rank(String sortLetter) {
        if (sortLetter == null || GroupMemberIndex.Letters.OTHER_LETTER.equals(sortLetter)) {
            return 2;
        }
        return sortLetter.matches("[A-Z]") ? 1 : 0;
    }

    /**
     * The letters of the sorted list in order, with the row each starts at.
     */
    protected Pair<List<String>, Map<String, Integer>> buildLetterIndex(List<PersonDetail> sorted) {
        Map<String, Integer> positions = GroupMemberIndex.build(sorted);
        return new Pair<List<String>, Map<String, Integer>>(new ArrayList<>(positions.keySet()), positions);
    }

    /**
     * Keeps result as the members shown. The rows of the index are found again in result, since
     * the callback may have put rows ahead of the indexed ones.
     */
    protected GroupMemberResult refreshMembers(List<PersonDetail> result, Pair pair) {
        members = result;
        return new GroupMemberResult(result, GroupMemberIndex.build(result));
    }
}
