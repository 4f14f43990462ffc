/*
 * Runs the combined search for one query text and returns the results as a single list bounded by
 * limit. The list holds single chats with deactivated persons, then chat groups, groups reached
 * through matching persons, and public accounts. matchIds gathers person ids from the person
 * cache's name and phone searches and from a breadth-first walk of a letter trie. In that walk,
 * matchTrie advances each queued MatchState one character at a time and merges complete matches
 * into a MatchResult. The shared singleton holds the trie plus the initialized and cancelled
 * flags. saveSearchData clears initialized, so the next match calls init again.
 */
package com.dornemex.eas.eclite.b;

import android.content.ContentValues;
import android.content.Context;

import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.dao.PersonCacheHelper;
import com.melvenix.android.dao.XTMessageDataHelper;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.TextUtil;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.galvonex.log.Logger;
import com.galvonex.search.entity.SearchInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Description: <SearchCache>
 *
 * @Note: search service
 */
public class SearchCache {

    /**
     * Root of the letter trie; init replaces it, and matchIds reads it.
     */
    private TrieNode cache = null;

    private static SearchCache instance = null;

    private Context ctx;
    private boolean initialized = false;
    /**
     * Once true, both search loops stop early and matchIds returns null.
     */
    private boolean cancelled = false;

    private SearchCache() {
        ctx = MelvenixApplication.getContext();
    }

    public static SearchCache getInstance() {
        if (instance == null) {
            instance = new SearchCache();
        }
        return instance;
    }

    /**
     * 对全文进行模糊匹配，提取出匹配的人员的ID列表
     *
     * @param text 待匹配的全文
     * @return 匹配的ID列表
     */
    private List<Integer> matchIds(String text) {
        if (text == null) {
            return null;
        }

        // Name hits from the person cache lead the list; trie hits are appended after them.
        List<Integer> ids = PersonCacheHelper.getInstance().searchIdsByName(text);

        // Builds the trie on first use, or again after saveSearchData has reset the flag.
        if (!isInitialized()) {
            init();
        }

        if (cache == null) {
            return null;
        }
        // The collecting form keeps a TreeMap keyed by Candidate, so its keys come out in
        // Candidate order.
        MatchResult result = new MatchResult(true);
        char[] chars = text.toCharArray();
        List<MatchState> states = new LinkedList<MatchState>();
        // Seeds one state per root child at text index 0 with MatchResult.EMPTY. EMPTY's counts
        // are empty, so its first deriveFrom acts as a root and accepts every terminal.
        if (cache.children != null) {
            int len = cache.children.size();
            for (int i = 0; i < len; i++) {
                TrieNode child = cache.children.valueAt(i);
                states.add(new MatchState(null, child, 0, 0, MatchResult.EMPTY, 0));
            }
        }
        while (!states.isEmpty() && !cancelled) {
            // Taking from the head and appending to the tail makes the walk breadth-first.
            MatchState match = states.remove(0);
            if (match.node == null) {
                continue;
            }
            //后续节点匹配
            matchTrie(result, chars, states, match, match.begin, match.node.state);
            //首节点匹配
            if (match.begin != 0) {
                // Only states starting at index 0 fan out to their node's children at index 0,
                // which lets a match begin at any trie depth. States resumed mid-text come from
                // matchTrie instead.
                continue;
            }
            if (match.node.children != null) {
                int len = match.node.children.size();
                for (int i = 0; i < len; i++) {
                    TrieNode child = match.node.children.valueAt(i);
                    states.add(new MatchState(match, child, 0, 0, MatchResult.EMPTY, match.depth + 1));
                }
            }
        }
        if (cancelled) {
            return null;
        }

        Set<Integer> set = new HashSet<Integer>();
        // Trie ids follow Candidate order: heavier weight first, then positions, pinyin and id.
        Iterator<Candidate> it = result.matches.keySet().iterator();
        if (ids == null) {
            ids = new LinkedList<Integer>();
        }
        while (it.hasNext()) {
            int id = it.next().id;
            if (set.add(id)) {
                ids.add(id);
            }
        }
        // For two or more characters, phone hits are appended. Name hits not yet present are then
        // inserted at index 0, for example when the first name search returned null.
        if (text.length() >= 2) {
            List<Integer> arrayList = PersonCacheHelper.getInstance().searchIdsByPhone(text);
            if (ids == null) {
                ids = new LinkedList<Integer>();
            }
            if (arrayList != null) {
                ids.addAll(arrayList);
            }

            //将名字在最前
            for (Integer organizationalInteger : PersonCacheHelper.getInstance().searchIdsByName(text)) {
                if (!ids.contains(organizationalInteger)) {
                    ids.add(0, organizationalInteger);
                }
            }
        }
        return ids;
    }

    /**
     * A positive limit is raised by one when rows are fetched, so an extra row shows that more
     * exist; zero or negative limits are passed on unchanged. Output order is priority singles,
     * then groups, then public accounts.
     */
    public List<SearchInfo> search(String text, boolean foldable, boolean searchPersons, boolean searchPublic,
                                   boolean filterNetContact, boolean filterDept, boolean includeDisactived, int limit) {
        List<SearchInfo> outList = new ArrayList<SearchInfo>();
        List<SearchInfo> prioritySingles = null;
        List<SearchInfo> groups = null;
        if (foldable) {
            XTMessageDataHelper xtMsgDataHelper = new XTMessageDataHelper(ctx, 0, null);
            prioritySingles = filterInactiveGroups(text, includeDisactived, limit, outList, prioritySingles, xtMsgDataHelper);
            // Groups are searched only while hasEnoughItems says the priority singles have not
            // reached limit + 1.
            if (!TextUtil.hasEnoughItems(prioritySingles, limit > 0 ? limit + 1 : limit)) {
                groups = xtMsgDataHelper.searchChatGroups(text, computeLimit(limit, prioritySingles), filterNetContact, filterDept);
            }
        }
        if (searchPersons && !TextUtil.hasEnoughItems(prioritySingles, limit > 0 ? limit + 1 : limit)) {
            // May be null (null text, no trie, cancelled); it is handed to idsToPersonIds as is.
            List<Integer> ids = matchIds(text);
            XTMessageDataHelper xtMsgDataHelper = new XTMessageDataHelper(ctx, 0, null);
            List<SearchInfo> personal = xtMsgDataHelper.searchGroupsByPersonIds(PersonCacheHelper.getInstance().idsToPersonIds(ids), text, groups, computeLimit(limit, prioritySingles), filterNetContact, filterDept);
            if (personal != null) {
                if (groups == null) {
                    groups = new ArrayList<SearchInfo>();
                }
                groups.addAll(personal);
                // Merged groups are reordered newest last message first.
                Collections.sort(groups, lastMsgComparator);
            }
        }
        if (groups != null) {
            if (prioritySingles == null) {
                prioritySingles = new ArrayList<SearchInfo>();
            }
            int size = computeLimit(limit, prioritySingles);
            if (size > 0) {
                // The priority singles are already in outList from filterInactiveGroups. Removing
                // them and re-adding them with the groups keeps the singles followed by at most
                // size groups.
                outList.removeAll(prioritySingles);
                if (groups.size() < size) {
                    prioritySingles.addAll(groups);
                } else {
                    prioritySingles.addAll(groups.subList(0, size));
                }
                outList.addAll(prioritySingles);

            } else {
                // Reached when limit is 0 or negative, or when priority singles outnumber limit;
                // all groups are appended.
                outList.addAll(groups);
            }
        }
        if (searchPublic) {
            appendMessages(text, limit, outList);
        }
        return outList;
    }

    /**
     * Acts only when includeDisactived is false. It fetches single chats with one extra row and
     * keeps those whose first participant is a named, non-activated person. Those chats are added
     * to outList and returned. Otherwise the incoming prioritySingles, null from search, is
     * returned unchanged.
     */
    private List<SearchInfo> filterInactiveGroups(String text, boolean includeDisactived, int limit, List<SearchInfo> outList, List<SearchInfo> prioritySingles, XTMessageDataHelper xtMsgDataHelper) {
        if (!includeDisactived) {
            List<SearchInfo> singles = xtMsgDataHelper.searchSingleChats(text, limit > 0 ? limit + 1 : limit, false);
            if (TextUtil.hasEnoughItems(singles, limit > 0 ? limit + 1 : limit)) {
                // With limit 10, up to 11 rows are requested. If the 11th is present it is
                // dropped, and the new last (10th) row gets ifNextUpToLimit.
                singles.remove(singles.size() - 1);
                SearchInfo info = singles.get(singles.size() - 1);
                info.ifNextUpToLimit = true;
                singles.set(singles.size() - 1, info);
            }
            List<SearchInfo> disactivedSingles = new ArrayList<SearchInfo>();

            PersonDetail detail = null;
            if (null != singles) {
                for (SearchInfo groupInfo : singles) {
                    detail = null;
                    // The chat partner is taken as the first participant id; chats with no
                    // participants get no detail and are skipped.
                    List<String> personIds = XTMessageDataHelper.getParticipantIds(groupInfo.group.groupId);
                    if (personIds != null && personIds.size() > 0) {
                        detail = PersonCacheHelper.getInstance().getByPersonId(personIds.get(0), false);
                    }

                    if (null != detail) {
                        if (!detail.isAcitived() && !StringUtils2.isEmpty(detail.name)) {
                            disactivedSingles.add(groupInfo);
                        }
                    }

                }
            }
            //过滤不活跃的单聊
            if (disactivedSingles.size() > 0) {
                if (prioritySingles == null) {
                    prioritySingles = new ArrayList<SearchInfo>();
                }
                prioritySingles.addAll(disactivedSingles);
            }
            if (prioritySingles != null) {
                outList.addAll(prioritySingles);
            }

        }
        return prioritySingles;
    }

    /**
     * Sorts by group last-message send time, newest first. Entries with no group or no time
     * compare as 0, so the stable sort keeps their order.
     */
    private static Comparator<SearchInfo> lastMsgComparator = new Comparator() {
        private int compareByLastMsgSendTime(SearchInfo o1, SearchInfo o2) {
            if (o1.group != null && o1.group.lastMsgSendTime != null && o2.group != null
                    && o2.group.lastMsgSendTime != null) {
                return o2.group.lastMsgSendTime.compareTo(o1.group.lastMsgSendTime);
            }
            return 0;
        }

        @Override
        public int compare(Object o1, Object o2) {
            return compareByLastMsgSendTime((SearchInfo) o1, (SearchInfo) o2);
        }
    };

    /**
     * Walks the text depth-first from begin through the SearchNode tree, looking up each letter by
     * its code. Every letter a character maps to is tried. At the last character it builds the
     * positions and merges the counts derived from the node's terminals. Before that it recurses
     * for the next character in the same node, then queues the current trie node's children to
     * resume one character later.
     */
    private void matchTrie(MatchResult result, char[] chars, List<MatchState> futures,
                           MatchState match, int begin, SearchNode state) {
        if (begin >= chars.length || cancelled) {
            return;
        }
        TrieNode cur_node = match.node;
        MatchResult last_result = match.result;
        char[] letters = SearchCharUtils.getLetters(chars[begin]);
        for (char ch : letters) { // 多音字
            int code = SearchCharUtils.getCode(ch);
            SearchNode ns = null;
            if (state.children != null) {
                ns = state.children.get(code, null);
            }
            if (ns == null) {
                if (cancelled) {
                    break;
                }
                continue;
            }
            // 更新当前深度的结果
            int matchLength = begin - match.begin + 1;
            if (begin == chars.length - 1) { // 最后一个字符
                List<Integer> pos = new LinkedList<Integer>();
                pos.add(0, matchLength);
                // Prepends each ancestor's matchLength. With the current step at 3, match at 2 and
                // the seed at 0, pos becomes [0,2,3], and removing the head leaves [2,3].
                for (MatchState m = match; m != null; m = m.parent) {
                    pos.add(0, m.matchLength);
                }
                pos.remove(0); // remove dummy node match length(0)
                result.mergeMatches(
                        last_result.deriveFrom(ns.getTerminals()),
                        pos.toArray(new Integer[pos.size()]));
                // No further character remains, so the next letter variant is tried.
                continue;
            }
            // 遍历当前节点所有字节点
            matchTrie(result, chars, futures, match, begin + 1, ns);
            if (cancelled) {
                break;
            }

            // 继续向下遍历
            MatchResult new_result = last_result.deriveFrom(ns.getTerminals());
            // States are queued only if some person survived deriveFrom. Each child resumes at the
            // next character and carries this step's matchLength.
            if (!new_result.isEmpty() && cur_node.children != null) {
                int len = cur_node.children.size();
                for (int i = 0; i < len; i++) {
                    TrieNode child = cur_node.children.valueAt(i);
                    futures.add(new MatchState(
                            match, child, begin + 1, matchLength, new_result, match.depth + 1));
                }
            }

            if (cancelled) {
                break;
            }
        }
    }

    /**
     * Uses the same extra-row trimming as for single chats; nothing is appended when the helper
     * returns null.
     */
    private void appendMessages(String text, int limit, List<SearchInfo> outList) {
        XTMessageDataHelper xtMsgDataHelper = new XTMessageDataHelper(ctx, 0, null);
        List<SearchInfo> msgSearchResult = xtMsgDataHelper.searchPublicAccounts(text, limit > 0 ? limit + 1 : limit);
        if (TextUtil.hasEnoughItems(msgSearchResult, limit > 0 ? limit + 1 : limit)) {
            msgSearchResult.remove(msgSearchResult.size() - 1);
            SearchInfo info = msgSearchResult.get(msgSearchResult.size() - 1);
            info.ifNextUpToLimit = true;
            msgSearchResult.set(msgSearchResult.size() - 1, info);
        }
        if (msgSearchResult != null) {
            outList.addAll(msgSearchResult);
        }
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Sets initialized and replaces the trie with a fresh root whose children are null; the time
     * taken is logged.
     */
    public void init() {
        Logger.i("dalvikvm-T9", "init begin");
        initialized = true;
        long time = System.currentTimeMillis();
        cache = new TrieNode();
        Logger.i("dalvikvm-T9", "init cache use:" + (System.currentTimeMillis() - time));
    }

    /**
     * Room left after the priority singles, plus one extra row. Limit 10 with 3 singles gives 8;
     * with 10 singles, 1; with 0 singles, 11. Limit 0 gives 0, and limit 5 with 7 singles gives
     * -2.
     */
    public int computeLimit(int limit, List<SearchInfo> prioritySingles) {
        int size1 = 0;
        if (prioritySingles != null) {
            size1 = prioritySingles.size();
        }
        int size = limit;
        if (size > 0) {
            size = size - size1;
        }
        if (limit != 0 && size1 != 0 && size == 0) {
            size = 1;
        } else if (size > 0) {
            size = size + 1;
        }
        return size;
    }

    /**
     * Writes the rows through the person cache and clears initialized, so the next matchIds runs
     * init again.
     */
    public void saveSearchData(List<ContentValues> datas, boolean delete) {
        PersonCacheHelper.getInstance().bulkWrite(datas, delete, false, true);
        initialized = false;
    }
}
