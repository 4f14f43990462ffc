/*
 * Keeps one shared FileItem holding the current file-search filters and hands it to a
 * SearchPresenter whenever a filter changes. setTimeRangeByType, setFileType and setSender each
 * update fields and then call dispatchQuery, which passes that same FileItem to showFileParams.
 * hasCondition, getTimeText and both reset methods read or clear the same object.
 */
package com.galvonex.search.file.model;

import android.content.Context;
import android.text.TextUtils;

import com.galvonex.common.util.DateUtils;
import com.galvonex.search.base.SearchContract.SearchPresenter;
import com.galvonex.search.file.FileItem;
import com.galvonex.search.res.R;

public final class FileSearchModel {
    private static FileSearchModel instance;
    private FileItem query;

    public FileSearchModel() {
        query = new FileItem();
    }

    /**
     * Lazily creates the shared instance on the first call; the public constructor can still build
     * separate models, each with its own query.
     */
    public static FileSearchModel getInstance() {
        if (null == instance) {
            synchronized (FileSearchModel.class) {
                instance = new FileSearchModel();
            }
        }
        return instance;
    }

    public void setTimeRangeByType(SearchPresenter searchPresenter, int type) {
        String timeType = "" + type;
        // timeLimit keeps the boundary divided by 1000, while gt and lt keep it undivided, so the
        // query carries the same boundary at two scales.
        long timeLimit = DateUtils.nowMillis() / 1000;
        String timeLimitType = "gte";
        long timeStart = 0;
        long timeEnd = DateUtils.nowMillis();
        String currentTime = DateUtils.nowString();
        switch (type) {
            case 4://上周
                // For types 4, 8 and 90, the boundary becomes the range start and the end stays
                // now. For example, a boundary of 1700000000000 gives timeLimit "1700000000", gt
                // 1700000000000 and limit type gte.
                timeLimit = DateUtils.parseTimeWithOffset(currentTime, -7, 86400000) / 1000;
                timeStart = DateUtils.parseTimeWithOffset(currentTime, -7, 86400000);
                break;
            case 8://上月
                timeLimit = DateUtils.parseTimeWithOffset(currentTime, -30, 86400000) / 1000;
                timeStart = DateUtils.parseTimeWithOffset(currentTime, -30, 86400000);
                break;
            case 90://近三月, 其实是三月内
                timeLimit = DateUtils.parseTimeWithOffset(currentTime, -90, 86400000) / 1000;
                timeStart = DateUtils.parseTimeWithOffset(currentTime, -90, 86400000);
                break;
            // Type 91 flips the range: the start stays 0, the 90-offset boundary becomes the end,
            // and the limit type becomes lte.
            case 91://三月前
                timeLimit = DateUtils.parseTimeWithOffset(currentTime, -90, 86400000) / 1000;
                timeEnd = DateUtils.parseTimeWithOffset(currentTime, -90, 86400000);
                timeLimitType = "lte";
                break;
            // Any other type, including 1 and 2, which getTimeText labels, clears every time
            // field, so hasCondition no longer sees a time filter.
            default:
                timeType = "";
                timeLimit = 0;
                timeLimitType = "";
                timeStart = 0;
                timeEnd = 0;
                break;
        }

        query.timeType = timeType;
        // A zero limit is stored as an empty string rather than "0".
        query.timeLimit = timeLimit == 0 ? "" : String.valueOf(timeLimit);
        query.timeLimitType = timeLimitType;
        query.gt = timeStart;
        query.lt = timeEnd;
        dispatchQuery(searchPresenter);
    }

    public void setFileType(SearchPresenter searchPresenter, String fileType) {
        query.fileType = fileType;
        dispatchQuery(searchPresenter);
    }

    public void setSender(SearchPresenter searchPresenter, String sender, String senderId) {
        query.sender = sender;
        query.senderId = senderId;
        dispatchQuery(searchPresenter);
    }

    public void dispatchQuery(SearchPresenter searchPresenter) {
        searchPresenter.showFileParams(query);
    }

    /**
     * senderId and keyWord are not checked, so a sender id without a sender name counts as no
     * condition.
     */
    public boolean hasCondition() {
        return !TextUtils.isEmpty(query.timeType) || !TextUtils.isEmpty(query.sender)
                || !TextUtils.isEmpty(query.fileType);
    }

    /**
     * Unlike clear, this keeps keyWord; neither method resets from, esPageIndex or exactMatch.
     */
    public void resetFields() {
        query.fileType = "";
        query.sender = "";
        query.senderId = "";
        query.timeType = "";
        query.timeLimit = "";
        query.timeLimitType = "";
        query.gt = 0;
        query.lt = 0;
    }

    public FileItem getQuery() {
        if (null == query) {
            query = new FileItem();
        }
        return query;
    }

    public void clear() {
        query.reset();
    }

    public String getTimeText(Context context) {
        String text = "";
        if (!TextUtils.isEmpty(query.timeType)) {
            // A timeType written by setTimeRangeByType is always digits or empty, so this parse
            // succeeds for any value stored there.
            int timeType = Integer.valueOf(query.timeType);
            switch (timeType) {
                case 1://今天
                    text = context.getString(R.string.search_file_today_text);
                    break;
                case 2://昨天
                    text = context.getString(R.string.search_file_yesterday_text);
                    break;
                case 4://上周
                    text = context.getString(R.string.search_file_last_week_text);
                    break;
                case 8://上月
                    text = context.getString(R.string.search_file_last_month_text);
                    break;
                case 90://近三月, 其实是三月内
                    text = context.getString(R.string.search_file_last_three_month_text);
                    break;
                case 91://三月前
                    text = context.getString(R.string.search_file_before_three_month_text);
                    break;
                default:
                    text = "";
                    break;
            }
        }
        return text;
    }
}
