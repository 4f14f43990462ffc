/*
 * Opens the merged chat-record screen for a merged-message entry, passing its merge id and title
 * after logging an analytics event.
 */
package com.galvonex.im.chat.adapter.action;

import android.app.Activity;
import android.content.Intent;

import com.melvenix.android.util.AnalyticsUtils;
import com.dornemex.eas.eclite.ui.MergeMsgChatRecordActivity;
import com.galvonex.im.chat.entity.MergeMsgEntitiy;

public class MergeMsgClickHandler {

    private Activity activity;

    /**
     * Lets the handler be used without a hub, given just the activity.
     */
    public MergeMsgClickHandler(Activity activity) {
        this.activity = activity;
    }

    public MergeMsgClickHandler(ChatMsgClickHub hub) {
        // Keeps only the hub's activity, so it must already be set when the hub builds this
        // handler.
        this.activity = hub.mActivity;
    }

    public MergeActionListener clickListener = new MergeActionListener() {
        @Override
        public void onMergeMsgClick(MergeMsgEntitiy entity) {
            AnalyticsUtils.trackEvent("merge_chatlog_open");
            Intent intent = new Intent(activity, MergeMsgChatRecordActivity.class);
            intent.putExtra("mergeId", entity.mergeId);
            intent.putExtra("title", entity.title);
            activity.startActivity(intent);
        }
    };


    public interface MergeActionListener {
        void onMergeMsgClick(MergeMsgEntitiy entity);
    }
}
