package com.melvenix.android.ui.viewmodel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.melvenix.android.domain.KdFileInfo;
import com.melvenix.android.ui.callback.ChatMenuView;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.galvonex.domain.AppItem;
import com.galvonex.im.chat.update.GroupAppQuery;
import com.galvonex.im.chat.update.GroupUpdate;

import java.util.List;

/**
 * Chat screen contract: the chat's target and group, files, location, check-in and app panel, the
 * public-account menu, all tied to the lifecycle.
 */
public interface ChatViewModel extends LifecycleViewModel {
    void attachView(ChatMenuView view);
    void setContext(Context context);
    void setChatTarget(String groupId, String userId);
    void setGroup(Group group);
    void moveFile(RecMessageItem item, Activity activity, String msgId);
    /**
     * Seconds of voice recording left for the given elapsed value, or -1 outside the last ten.
     */
    int getRemainingSeconds(int code);
    void deleteMessages(List<RecMessageItem> delMessages, String groupId, Context context, String deviceSource);
    void handleSelectResult(Intent data);
    /** Sends the files a picker returned (extra "fileList"). */
    void handleResult(Intent data);
    void sendFiles(List<KdFileInfo> files);
    void addCustomEmotion(RecMessageItem item);
    void sendMenuClickEvent(String groupId, String userId, String key, Activity activity);
    void sendLocationData(double latitude, double longitude, String featureName, String address, String imageFileId);
    void getAppList(GroupAppQuery callback);
    void updateGroupApp(GroupUpdate callback);
    void updateApp(AppItem app);
    boolean hasApps(List<AppItem> apps);
    void refreshExtendApps(String groupId, String updateTime);
    void openApp(AppItem item, String token, String openId, int shareResultType, int cmdId);
    /** Forwards the chat's pending messages to the persons in atUserIds (comma separated). */
    void handleForward(String groupId, String userId, String atUserIds, Activity activity);
    /** Saves the changed message into the local message cache. */
    void updateMessage(RecMessageItem item);
    /** Opens the forward target picker to share the message. */
    void shareMessage(RecMessageItem item, Activity activity, String groupId);
}
