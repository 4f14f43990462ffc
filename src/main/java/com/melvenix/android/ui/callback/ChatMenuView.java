package com.melvenix.android.ui.callback;

import com.dornemex.eas.eclite.model.RecMessageItem;
import com.dornemex.eas.eclite.model.SendMessageItem;
import com.dornemex.eas.eclite.model.XtMenu;
import com.galvonex.domain.AppItem;
import com.galvonex.domain.ChatBannerBean;
import com.galvonex.location.data.YZJLocation;

import java.util.List;

/**
 * The chat screen, as its presenters (banner, group apps, sharing) drive it.
 */
public interface ChatMenuView {
    String getDraftText();

    void setInputEnabled(boolean enabled);

    void showAtList(List<AppItem> appItems);

    void showBanner(ChatBannerBean banner);

    void showBannerWithState(ChatBannerBean banner, boolean checkNew);

    /** A banner of this dynamic type (e.g. a group notice) was deleted on the server. */
    void onNoticeUpdated(String dynamicType);

    void sendMessage(SendMessageItem messageItem);

    /** Reloads the shown messages; deleted, when given, are the messages just removed. */
    void refreshMessages(List<RecMessageItem> deleted);

    void openAppMenu(XtMenu menu, String url);

    void onLocationReceived(YZJLocation location);

    void showLocationError(String message);

    void showSignFailedTip(String message);

    void showDeleteResult(String message);

    void showEmotionTip(String message);

    void showEmotionLimitReached();
}
