package com.melvenix.android.ui.viewmodel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.melvenix.android.domain.KdFileInfo;
import com.melvenix.android.ui.callback.ChatMenuView;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.galvonex.domain.AppItem;
import com.galvonex.im.chat.callback.AppListCallback;
import com.galvonex.im.chat.callback.GroupAppCallback;

import java.util.List;

/**
 * Chat screen contract: drafts, app panel, forwarding, files, location and intent handling, all
 * tied to the lifecycle.
 */
public interface ChatViewModel extends LifecycleViewModel {
    void setView(ChatMenuView view);
    /**
     * Maps the given position to another position used by the chat view.
     */
    int getPosition(int position);
    void setDraft(String leg, String strDraft);
    void getAppList(AppListCallback callback);
    void setContext(Context context);
    void setGroup(Group group);
    /**
     * Forwards the chosen messages to personIds in the given forwardMode.
     */
    void forwardMessages(List<RecMessageItem> selectedMessages, String personIds, Context context, String forwardMode);
    void sendFiles(List<KdFileInfo> selectedResult);
    void sendLocation(double longitude, double latitude, String address, String poiTitle, String mapPath);
    void handleResultIntent(Intent data);
    void handleIntent(Intent data);
    void handleMessage(RecMessageItem message, Activity activity, String group);
    void updateMessage(RecMessageItem message);
    void sendApp(AppItem app, String tAppId, String tAppUrl, int bizCode, int bizSubCode);
    void openChat(String leg, String appId, String url, Activity activity);
    void updateGroupApp(GroupAppCallback callback);
    void addApp(AppItem app);
    boolean containsApp(List<AppItem> list);
    void updateTitle(String groupName, String appName);
}
