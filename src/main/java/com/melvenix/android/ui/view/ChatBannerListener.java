/*
 * Callback for a tapped chat banner, with its data, title flag and view.
 */
package com.melvenix.android.ui.view;

import android.view.View;

import com.galvonex.domain.ChatBannerBean;

public interface ChatBannerListener {
    void onBannerClick(ChatBannerBean bannerBean, boolean isChatTitle, View view);
}
