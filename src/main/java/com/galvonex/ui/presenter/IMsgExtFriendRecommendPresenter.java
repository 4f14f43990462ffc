package com.galvonex.ui.presenter;

import com.galvonex.ui.view.MsgExtFriendRecommendView;
import com.melvenix.android.base.BaseEvent;

/**
 * The message list's recommendation banner presenter: bind the banner, then start loads the first
 * page of recommended partners.
 */
public interface IMsgExtFriendRecommendPresenter extends BaseEvent {
    void bindView(MsgExtFriendRecommendView view);
}
