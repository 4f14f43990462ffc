/*
 * Helpers for message ranges. isContain decides whether one slice covers another by send time and
 * logs the reason for its answer, and filterValidMessages selects the messages that are usable for
 * building a slice.
 */
package com.galvonex.im.msgslice;

import com.dornemex.eas.eclite.model.RecMessageItem;
import com.galvonex.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class MsgSliceOperation {

    /**
     * 判断区间1是否包含区间2
     *
     * @param slice1 区间1
     * @param slice2 区间2
     * @return true,包含.
     */
    public static boolean isContain(MsgSlice slice1, MsgSlice slice2) {
        // A null first slice counts as covering any non-null second slice.
        if (slice1 == null && slice2 != null) {
            Logger.db("yzj-im", "MsgSliceOperation isContain, return true, cause 1");
            return true;
        }
        String level;
        if (slice1 != null && slice2 != null) {
            // Preset so that if the comparison below throws, the shared log line at the end
            // reports the exception cause and the method returns false.
            level = "MsgSliceOperation isContain, return false, cause exception";
            try {
                boolean isContain = true;
                // Times compare as strings, and slice1 contains slice2 when it begins no later and
                // ends no earlier. Example: [100, 300] contains [150, 200] but not [150, 400].
                if (slice1.beginMsgTime.compareTo(slice2.beginMsgTime) > 0 || slice1.endMsgTime.compareTo(slice2.endMsgTime) < 0) {
                    isContain = false;
                }
                Logger.db("yzj-im", "MsgSliceOperation isContain, return " + isContain + ", cause compare result is thus");
                return isContain;
            } catch (Exception e) {
                // 比较失败时按不包含处理
            }
        } else {
            // Both slices null, or only slice2 null, gives false.
            level = "MsgSliceOperation isContain, return false, cause 2";
        }
        Logger.db("yzj-im", level);
        return false;
    }


    public static List<RecMessageItem> filterValidMessages(List<RecMessageItem> messageItemList) {
        // A null or empty input returns null rather than an empty list, while a list whose items
        // are all skipped returns an empty list.
        if (messageItemList == null || messageItemList.size() == 0) {
            return null;
        }
        List<RecMessageItem> messageItems = new ArrayList<>();
        for (int i = 0; i < messageItemList.size(); i++) {
            RecMessageItem recMessageItem = messageItemList.get(i);
            // Kept items are non-null, have syncFlag 1 and a status other than 3 or 5, and stay in
            // their input order.
            if (recMessageItem == null || recMessageItem.syncFlag != 1 || recMessageItem.status == 5 || recMessageItem.status == 3) {
                continue;
            }
            messageItems.add(recMessageItem);
        }
        return messageItems;
    }
}
