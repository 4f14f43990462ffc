/*
 * Opens the file preview screen when a file message is tapped. Message type 15 opens on the first
 * tap; other types go through CommonUtil's click counter with a window value of 300 and open only
 * when exactly one tap is counted, so a double tap does not open the file. Both paths build the
 * same file info and intent. The group id comes from the hub's chat data when a hub is given,
 * otherwise from the id passed to the standalone constructor.
 */
package com.galvonex.im.chat.adapter.action;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.melvenix.android.domain.KdFileInfo;
import com.melvenix.android.util.AnalyticsUtils;
import com.melvenix.android.util.CommonUtil;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.ui.FilePreviewActivity;
import com.galvonex.im.chat.entity.FileMsgEntity;

public class FileMsgClickHandler {

    /**
     * Null when built with the activity-and-group constructor; the listener checks it before
     * reading chat data.
     */
    private ChatMsgClickHub hub;
    private Activity activity;
    private String groupId;

    /**
     * For use outside a chat hub, where the group id must be supplied directly.
     */
    public FileMsgClickHandler(Activity activity, String groupId) {
        this.activity = activity;
        this.groupId = groupId;
    }

    public FileMsgClickHandler(ChatMsgClickHub hub) {
        this.hub = hub;
        this.activity = hub.mActivity;
    }

    public FileActionListener clickListener = new FileActionListener() {
        @Override
        public void onFileClick(View view, final FileMsgEntity entity) {

            if (15 == entity.msgType) {

                // A missing or unparsable size leaves 0; for example a size of "12kb" gives 0
                // rather than an exception.
                long fileSize = 0;
                if (!TextUtils.isEmpty(entity.size)) {
                    try {
                        fileSize = Long.parseLong(entity.size);
                    } catch (Exception e) {
                    }
                }

                final KdFileInfo f = new KdFileInfo(entity.fileId,
                        entity.name, entity.ext,
                        fileSize, entity.uploadDate);

                // The hub's chat data wins over the constructor group id whenever a hub exists.
                f.setGroupId(hub != null ? hub.chatData.groupId : groupId);
                f.setMsgId(entity.msgId);
                // Always true on this branch, since it only runs for type 15.
                f.setEncrypted((15 == entity.msgType));
                Intent dataIntent = new Intent(activity,
                        FilePreviewActivity.class);
                dataIntent.putExtra("previewfile", f);
                dataIntent.putExtra("filefromdetail",
                        Cache.getPersonDetail(entity.fromUserId));
                dataIntent.putExtra("fromwherekey",
                        "fromwheremsgvalue");
                dataIntent.putExtra("Extra_File_Is_Encrypted", 15 == entity.msgType);
                activity.startActivity(dataIntent);
            } else {
                // Only a count of exactly one reaches the preview; the change callback is left
                // empty.
                CommonUtil.trackClickCount(view, 300, new CommonUtil.ClickCounterListener() {
                    @Override
                    public void onCountFinished(View v, int clickCount) {
                        if (clickCount == 1) {

                            long fileSize = 0;
                            if (!TextUtils.isEmpty(entity.size)) {
                                try {
                                    fileSize = Long.parseLong(entity.size);
                                } catch (Exception e) {
                                }
                            }
                            // Only this branch records the file-open analytics event, so type 15
                            // files open without it.
                            AnalyticsUtils.traceEvent(null, "groupdetail_file");
                            final KdFileInfo f = new KdFileInfo(entity.fileId,
                                    entity.name, entity.ext,
                                    fileSize, entity.uploadDate);

                            f.setGroupId(hub != null ? hub.chatData.groupId : groupId);
                            f.setMsgId(entity.msgId);
                            // False here, as type 15 never reaches this branch.
                            f.setEncrypted((15 == entity.msgType));
                            Intent dataIntent = new Intent(activity,
                                    FilePreviewActivity.class);
                            dataIntent.putExtra("previewfile", f);
                            dataIntent.putExtra("filefromdetail",
                                    Cache.getPersonDetail(entity.fromUserId));
                            dataIntent.putExtra("fromwherekey",
                                    "fromwheremsgvalue");
                            dataIntent.putExtra("Extra_File_Is_Encrypted", 15 == entity.msgType);

                            activity.startActivity(dataIntent);
                        }
                    }

                    @Override
                    public void onCountChanged(View v, int clickCount) {

                    }
                });

            }
        }


    };


    /**
     * Called by the file message view on tap; clickListener is the instance this class supplies.
     */
    public interface FileActionListener {
        void onFileClick(View view, FileMsgEntity entity);
    }
}
