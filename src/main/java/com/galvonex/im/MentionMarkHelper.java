/*
 * Keeps mention ranges (MarkBlocks) in an EditText in step with the user's edits, colors them, and
 * converts them to and from JSON. bindMarkBlockWatcher attaches a MentionMarkWatcher that reads
 * and rewrites the block list held by a MarkBlockDataProvider. onTextChanged shifts blocks that
 * lie after an edit, drops blocks the edit touched and queues their leftover text for deletion. It
 * then adds new blocks, either from contacts staged by insertAtContacts or by matching the mention
 * pattern against the provider's name-to-id map. afterTextChanged deletes the queued leftovers and
 * rebuilds the color spans; collectPersons builds that name map.
 */
package com.galvonex.im;

import android.content.Intent;
import android.content.res.Resources;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.widget.EditText;

import com.jgxxjs.yzj.R;
import com.melvenix.android.util.ObjectHolder2;
import com.melvenix.android.util.TextUtil;
import com.dornemex.eas.eclite.cache.GroupNicknameStore;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.galvonex.log.Logger;
import com.galvonex.utils.ChatIdUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MentionMarkHelper {

    /**
     * Builds a name-to-wbUserId map from persons that have both values, and drops every name seen
     * more than once so an ambiguous typed name resolves to nobody. For example, two entries named
     * "Li" leave no "Li" key. When outPersonId2Info is non-null it is also filled with person id
     * to detail. The current user is added under their person id or ext id, and the stored group
     * nickname, if any, is written onto the object returned by getMe().
     */
    public static Map<String,String> collectPersons(String groupId, List<PersonDetail> persons, Map<String,PersonDetail> outPersonId2Info) {
        Map<String,String> name2id = new HashMap<>();
        Set<String> duplicates = new HashSet<>();
        for (int i = 0; i < persons.size(); i++) {
            PersonDetail pd = persons.get(i);
            if (pd != null && !TextUtils.isEmpty(pd.name) && !TextUtils.isEmpty(pd.wbUserId)) {
                // Removal is deferred until after the loop: removing the key here would let a
                // third person with the same name put it back.
                if (name2id.containsKey(pd.name)) {
                    duplicates.add(pd.name);
                }
                name2id.put(pd.name, pd.wbUserId);
            }

            if (outPersonId2Info != null && pd != null && !TextUtils.isEmpty(pd.id) && !TextUtils.isEmpty(pd.name)) {
                outPersonId2Info.put(pd.id, pd);
            }
        }
        if (outPersonId2Info != null) {
            // Groups whose id ends with the ChatIdUtils suffix use the user's ext id instead of
            // the person id, both for the map key and the nickname lookup.
            boolean isExt = ChatIdUtils.endsWithSuffix(groupId);
            PersonDetail me = Me.get().getMe();
            String meid = Me.get().getPersonIdOrExtId(isExt);
            String meNick = GroupNicknameStore.getNicknameByGroupIdPersonId(groupId, meid);
            if (!TextUtils.isEmpty(meNick)) {
                me.name = meNick;
            }
            outPersonId2Info.put(meid, me);
        }
        for (String dup : duplicates) {
            name2id.remove(dup);
        }
        return name2id;
    }

    /**
     * A fresh ForegroundColorSpan is made for each non-null block, because one span object can
     * mark only one range. Each span covers [start, start + length). If setSpan throws, for
     * example because a block reaches past the text, the error is logged and the call is retried
     * through safeSetSpan, which clamps the range.
     */
    public static void applyMarkColors(Resources res, Spannable ss, List<MarkBlock> markBlocks) {
        if (markBlocks != null) {
            for (int i = 0; i < markBlocks.size(); i++) {
                MarkBlock markBlock = markBlocks.get(i);
                if (markBlock != null) {
                    ForegroundColorSpan sp = new ForegroundColorSpan(res.getColor(R.color.fc32));
                    try {
                        ss.setSpan(sp, markBlock.getStart(), markBlock.getStart() + markBlock.getLength(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logger.error("yzj-im", Log.getStackTraceString(e), true);
                        safeSetSpan(ss, sp, markBlock.getStart(), markBlock.getStart() + markBlock.getLength(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }

                }
            }
        }

    }

    /**
     * Returns without a span on null text, null span or end < start. Otherwise it clamps both ends
     * into [0, length] before setting the span. For example, start 8 and end 12 on a 10-char text
     * become [8, 10), and start -3 with end 2 becomes [0, 2). Any exception from setSpan is logged
     * and swallowed.
     */
    public static void safeSetSpan(Spannable ss, Object span, int start, int end, int spanFlags) {
        final String TAG = "yzj-im";
        if (ss == null) {
            Logger.info(TAG, "MBH, safeSetSpan, ss is null, return");
            return;
        }
        if (span == null) {
            Logger.info(TAG, "MBH, safeSetSpan, span is null, return");
            return;
        }
        if (end < start) {
            Logger.info(TAG, "MBH, safeSetSpan, end < start, return");
            return;
        }
        int len = ss.length();
        if (start > len) {
            Logger.info(TAG, "MBH, safeSetSpan, start > len, let start = len");
            start = len;
        }
        if (end > len) {
            Logger.info(TAG, "MBH, safeSetSpan, end > len, let end = len");
            end = len;
        }
        if (start < 0) {
            Logger.info(TAG, "MBH, safeSetSpan, start < 0, let start = 0");
            start = 0;
        }
        if (end < 0) {
            Logger.info(TAG, "MBH, safeSetSpan, end < 0, let end = 0");
            end = 0;
        }
        try {
            ss.setSpan(span, start, end, spanFlags);
        } catch (Exception e) {
            Logger.info(TAG, "MBH, safeSetSpan, exception: " + e.getMessage());
        }
    }

    /**
     * Each call adds another watcher to the EditText; all of them share state only through the
     * provider.
     */
    public static void bindMarkBlockWatcher(EditText et, MarkBlockDataProvider dp) {
        et.addTextChangedListener(new MentionMarkWatcher(dp));
    }

    /**
     * Keeps the provider's blocks aligned with the text across edits. Per change, onTextChanged
     * updates the block list and afterTextChanged removes the text left over from broken mentions,
     * then recolors.
     */
    public static class MentionMarkWatcher implements TextWatcher {

        /**
         * Leftover fragments of partly edited blocks, in the coordinates of the text after the
         * edit. onTextChanged adds the head fragment before the tail fragment, and
         * afterTextChanged relies on that order when deleting.
         */
        private List<MarkBlock> pendingDeletes;
        private MarkBlockDataProvider provider;
        /**
         * True while afterTextChanged is deleting fragments. Those deletions still run
         * onTextChanged, which shifts later blocks left, but the nested afterTextChanged calls
         * return at once.
         */
        private boolean selfCall;

        MentionMarkWatcher(MarkBlockDataProvider provider) {
            this.provider = provider;
        }

        @Override
        public void beforeTextChanged(CharSequence part, int start, int before, int count) {
        }

        /**
         * Follows TextWatcher semantics: `before` chars at `start` were replaced by `count` chars.
         * A block is destroyed when it overlaps [start, start + before), or when an insertion
         * lands strictly inside it. With start 5: block [3, 7) is destroyed by an insertion (7 > 5
         * and 3 < 5), block [5, 9) is not (5 < 5 fails) and is only shifted, and block [1, 5) is
         * untouched.
         */
        @Override
        public void onTextChanged(CharSequence part, int start, int before, int count) {
            Logger.debug("MarkBlockHelper", String.format(Locale.US, "oTC, " +
                    "selfCall = %s, start = %d, before = %d, count = %d", String.valueOf(selfCall), start, before, count));

            int firstDestroyed = -1, lastDestroyed = -1, firstOffset = -1;

            // 寻找被破坏的blocks的range
            // 寻找第一个会被破坏的block的索引，寻找最后一个会被破坏的block的索引
            // 寻找第一个只会有偏移的block的索引
            if (provider.getMarkBlocks() != null && provider.getMarkBlocks().size() > 0) {

                // The single subList clear of [firstDestroyed, lastDestroyed] and the shift of
                // every block from firstOffset onward both depend on this ordering of MarkBlock.
                Collections.sort(provider.getMarkBlocks());

                for (int i = 0; i < provider.getMarkBlocks().size(); i++) {

                    MarkBlock tmp = provider.getMarkBlocks().get(i);

                    if (tmp.getStart() + tmp.getLength() > start && tmp.getStart() < start + before) {
                        if (firstDestroyed == -1) {
                            firstDestroyed = i;
                        }
                        lastDestroyed = i;
                    }

                    if (tmp.getStart() >= start + before) {
                        if (firstOffset == -1) {
                            firstOffset = i;
                        }
                    }
                }

            }

            Logger.debug("MarkBlockHelper", String.format(Locale.US, "oTC, firstDestroyed = %d, " +
                    "lastDestroyed = %d, firstOffset = %d", firstDestroyed, lastDestroyed, firstOffset));

            // 偏移[firstOffset, end]
            if (firstOffset != -1) {
                // Replacing 2 chars with 5 gives delta +3, and deleting 3 chars gives -3. Blocks
                // before the edit keep their start.
                int delta = count - before;
                for (int i = firstOffset; i < provider.getMarkBlocks().size(); i++) {

                    MarkBlock tmp = provider.getMarkBlocks().get(i);

                    tmp.setStart(tmp.getStart() + delta);
                }
            }

            // 处理头部和尾部，头部和尾部余留的一段要在aTC中删除
            if (firstDestroyed != -1) {
                MarkBlock tmp = provider.getMarkBlocks().get(firstDestroyed);
                // The destroyed first block starts before the edit, so its part [blockStart,
                // start) is still in the text at the same place. It is queued so the whole mention
                // disappears rather than leaving a bare fragment. For example, block [3, 8) edited
                // at 5 leaves fragment [3, 5).
                if (tmp.getStart() < start) {
                    MarkBlock revived = new MarkBlock();
                    revived.setStart(tmp.getStart());
                    revived.setLength(start - tmp.getStart());
                    revived.setType("cut tail remaining");
                    if (pendingDeletes == null) {
                        pendingDeletes = new ArrayList<>();
                    }
                    pendingDeletes.add(revived);
                }
            }
            if (lastDestroyed != -1) {
                MarkBlock tmp = provider.getMarkBlocks().get(lastDestroyed);
                // The part of the last destroyed block after the replaced range now begins at
                // start + count. For example, block [3, 10) with start 5, before 2, count 0 leaves
                // chars [7, 10), which moved to [5, 8): start 5, length 10 - 5 - 2 = 3.
                if (tmp.getStart() + tmp.getLength() > start + before) {
                    MarkBlock revived = new MarkBlock();
                    revived.setStart(start + count);
                    revived.setLength(tmp.getStart() + tmp.getLength() - start - before);
                    revived.setType("cut head remaining");
                    if (pendingDeletes == null) {
                        pendingDeletes = new ArrayList<>();
                    }
                    pendingDeletes.add(revived);
                }
            }

            // 删除[first, last]
            if (firstDestroyed != -1) {
                // Removes the destroyed blocks in place, so the provider's list itself shrinks.
                provider.getMarkBlocks().subList(firstDestroyed, lastDestroyed + 1).clear();
            }

            Logger.debug("MarkBlockHelper", "oTC, pendingDeleteTexts = " + (pendingDeletes == null ? "null" :
                    Arrays.toString(pendingDeletes.toArray())));
            Logger.debug("MarkBlockHelper", "oTC, destroyed blocks deleted, dp.getMarkBlocks = " + (provider.getMarkBlocks() == null ? "null" :
                    Arrays.toString(provider.getMarkBlocks().toArray())));

            // addMarkTexts
            if (provider.getAtContacts() != null && provider.getAtContacts().size() > 0) {
                if (provider.getMarkBlocks() == null) {
                    provider.setMarkBlocks(new ArrayList<>());
                }

                for (int i = 0, offset = 0; i < provider.getAtContacts().size(); i++) {
                    PersonDetail tmp = provider.getAtContacts().get(i);
                    if (tmp == null) {
                        continue;
                    }
                    int len1 = TextUtils.isEmpty(tmp.name) ? 4 : tmp.name.length();
                    int len2 = len1 + 2;
                    MarkBlock mb = new MarkBlock();
                    mb.setStart(start + offset);
                    mb.setLength(len2);
                    mb.setType("at");
                    mb.setData(tmp.wbUserId);
                    provider.getMarkBlocks().add(mb);

                    offset += len2;
                }

                // Cleared so the next edit does not build blocks from the same contacts again.
                provider.setAtContacts(null);

                Logger.debug("MarkBlockHelper", "oTC, new mark blocks added, dp.getMarkBlocks = " + (provider.getMarkBlocks() == null ? "null" :
                        Arrays.toString(provider.getMarkBlocks().toArray())));

            } else if (count > 1 && provider.getNameToUserIdMap() != null && !provider.getNameToUserIdMap().isEmpty()) {

                String sub = part.toString().substring(start, start + count);
                Matcher matcher = TextUtil.MENTION_PATTERN.matcher(sub);
                while (matcher.find()) {
                    String match = matcher.group(1);
                    int start2 = matcher.start(1);
                    int end2 = matcher.end(1);
                    int length = end2 - start2;
                    Logger.debug("MarkBlockHelper", String.format(Locale.US, "oTC, found regex match, " +
                            "match=%s, start=%d, end=%d, length=%d", match, start2, end2, length));
                    if (TextUtils.isEmpty(match)) {
                        continue;
                    }
                    // "all" in any letter case becomes a block with data "all" only when the
                    // provider enables it. Otherwise it is skipped without a name lookup.
                    if ("all".equalsIgnoreCase(match)) {
                        if (!provider.isAtAllEnabled()) {
                            continue;
                        } else {
                            MarkBlock mb = new MarkBlock();
                            mb.setStart(start + start2 - 1);
                            mb.setLength(length + 1);
                            mb.setType("at");
                            mb.setData("all");

                            if (provider.getMarkBlocks() == null) {
                                provider.setMarkBlocks(new ArrayList<>());
                            }
                            provider.getMarkBlocks().add(mb);
                            Logger.debug("MarkBlockHelper", "oTC, found regex match, added MB:" + mb);
                            continue;
                        }
                    }
                    // Names missing from the map, including names dropped as duplicates by
                    // collectPersons, produce no block.
                    String id = provider.getNameToUserIdMap().get(match);
                    if (TextUtils.isEmpty(id)) {
                        continue;
                    }

                    MarkBlock mb = new MarkBlock();
                    mb.setStart(start + start2 - 1);
                    mb.setLength(length + 1);
                    mb.setType("at");
                    mb.setData(id);

                    if (provider.getMarkBlocks() == null) {
                        provider.setMarkBlocks(new ArrayList<>());
                    }
                    provider.getMarkBlocks().add(mb);
                    Logger.debug("MarkBlockHelper", "oTC, found regex match, added MB:" + mb);
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            Logger.debug("MarkBlockHelper", "aTC start, selfCall = " + selfCall);

            // 下面的删除会再次触发回调，用selfCall跳过
            if (selfCall) {
                Logger.debug("MarkBlockHelper", "aTC is selfCall, return");
                return;
            }
            // Set before deleting, because each s.delete re-enters both callbacks.
            selfCall = true;

            // deleteMarkTexts
            if (pendingDeletes != null && pendingDeletes.size() > 0) {
                MarkBlock revived1 = pendingDeletes.get(0);
                s.delete(revived1.getStart(), revived1.getStart() + revived1.getLength());
                // 删除第一段后，第二段的位置要减去第一段的长度
                if (pendingDeletes.size() > 1) {
                    MarkBlock revived2 = pendingDeletes.get(1);
                    s.delete(revived2.getStart() - revived1.getLength(), revived2.getStart() - revived1.getLength() + revived2.getLength());
                }
                pendingDeletes.clear();
            }

            Logger.debug("MarkBlockHelper", "aTC 1");

            // Reset before recoloring; only the outer call reaches the span refresh, once per user
            // edit.
            selfCall = false;

            // 先清除所有旧span
            ForegroundColorSpan[] allFcs = s.getSpans(0, s.length(), ForegroundColorSpan.class);
            if (allFcs != null && allFcs.length > 0) {
                for (ForegroundColorSpan tmp : allFcs) {
                    if (tmp != null) {
                        try {
                            s.removeSpan(tmp);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Logger.error("yzj-im", Log.getStackTraceString(e), true);
                        }
                    }
                }
            }

            // 刷新本地span
            applyMarkColors(provider.getResources(), s, provider.getMarkBlocks());

            Logger.debug("MarkBlockHelper", "aTC 2");
        }

    }

    /**
     * Owner of the block list and staged contacts. The watcher mutates the returned list in place
     * and calls setMarkBlocks with a new list when it is null.
     */
    public interface MarkBlockDataProvider {

        List<MarkBlock> getMarkBlocks();

        void setMarkBlocks(List<MarkBlock> dp);

        List<PersonDetail> getAtContacts();

        void setAtContacts(List<PersonDetail> dp);

        Resources getResources();

        boolean isAtAllEnabled();

        Map<String,String> getNameToUserIdMap();

    }

    /**
     * When isEnterAtByHand is set, the one character before the cursor is removed first. Contacts
     * come from the "reply_contact_result" extra, otherwise from the ObjectHolder2 singleton,
     * which is then cleared. With at_all, an "all" pseudo-contact is inserted first, followed only
     * by the chosen contacts whose sortLetter equals the R.string.robot text.
     */
    public static void insertReplyAtContacts(EditText et, MarkBlockDataProvider dp, Intent data) {

        if (data.getBooleanExtra("isEnterAtByHand", false)) {
            et.getText().replace(et.getSelectionEnd() - 1, et.getSelectionEnd(), "");
        }

        boolean isAtAll = data.getBooleanExtra("at_all", false);
        List<PersonDetail> persons = (List) data.getSerializableExtra("reply_contact_result");
        if (persons == null) {
            persons = (List<PersonDetail>) ObjectHolder2.getInstance().getObject();
            ObjectHolder2.getInstance().setObject(null);
        }

        if (isAtAll) {
            PersonDetail allPersonDetail = new PersonDetail();
            allPersonDetail.name = "all";
            allPersonDetail.wbUserId = "all";

            List<PersonDetail> atList = new ArrayList<>();
            atList.add(allPersonDetail);

            // @所有人时，另外保留选中的机器人
            if (persons != null && persons.size() > 0) {
                String ROBOT = et.getContext().getString(R.string.robot);
                for (int i = 0; i < persons.size(); i++) {
                    PersonDetail pdd = persons.get(i);
                    if (ROBOT.equals(pdd.sortLetter)) {
                        atList.add(pdd);
                    }
                }
            }

            insertAtContacts(et, dp, atList);
        } else {
            if (persons != null && persons.size() > 0) {
                insertAtContacts(et, dp, persons);
            }
        }
    }

    public static void insertAtContacts(EditText et, MarkBlockDataProvider dp, List<PersonDetail> contacts) {
        if (contacts == null || contacts.size() == 0) {
            return;
        }

        dp.setAtContacts(contacts);

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < contacts.size(); i++) {
            PersonDetail tmp = contacts.get(i);
            if (tmp != null) {
                sb.append("@");
                sb.append(TextUtils.isEmpty(tmp.name) ? "null" : tmp.name);
                sb.append(" ");
            }
        }

        int ss = et.getSelectionStart();
        int se = et.getSelectionEnd();
        // changer will insert mbs
        et.getText().replace(ss, se, sb.toString());
    }

    /**
     * Returns null, not an empty array, for a null or empty list; null entries are skipped.
     * toJsonString passes that null on.
     */
    public static JSONArray toJsonArray(List<MarkBlock> markBlocks) {
        if (markBlocks == null || markBlocks.size() == 0) {
            return null;
        }

        JSONArray ret = new JSONArray();
        for (MarkBlock markBlock : markBlocks) {
            if (markBlock != null) {
                ret.put(markBlock.toJSONObject());
            }
        }
        return ret;
    }

    public static String toJsonString(List<MarkBlock> markBlocks) {
        JSONArray jsonArray = toJsonArray(markBlocks);
        return jsonArray == null ? null : jsonArray.toString();
    }

    /**
     * Returns null for a null or empty array. Entries that are not JSON objects are skipped.
     * Missing fields take optString/optInt defaults: an empty string or 0. The keys "w" and "h"
     * fill width and height.
     */
    public static List<MarkBlock> parseMarkBlocks(JSONArray jsonArray) {
        if (jsonArray == null || jsonArray.length() == 0) {
            return null;
        }
        List<MarkBlock> ret = new ArrayList<>(jsonArray.length());
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = null;
            try {
                jsonObject = jsonArray.getJSONObject(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (jsonObject == null) {
                continue;
            }

            MarkBlock markBlock = new MarkBlock();
            markBlock.setType(jsonObject.optString("type"));
            markBlock.setData(jsonObject.optString("data"));
            markBlock.setStart(jsonObject.optInt("start"));
            markBlock.setLength(jsonObject.optInt("length"));
            markBlock.setWidth(jsonObject.optInt("w"));
            markBlock.setHeight(jsonObject.optInt("h"));
            ret.add(markBlock);
        }

        return ret;
    }

    /**
     * Malformed JSON is printed and turns into a null array, so the result is then null, as for an
     * empty string.
     */
    public static List<MarkBlock> parseMarkBlocksFromString(String jsonString) {
        if (TextUtils.isEmpty(jsonString)) {
            return null;
        }

        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(jsonString);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return parseMarkBlocks(jsonArray);
    }
}
