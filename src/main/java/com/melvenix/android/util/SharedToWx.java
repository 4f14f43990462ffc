package com.melvenix.android.util;

import android.content.Context;

import com.melvenix.android.domain.ShareData;

/**
 * Shares to WeChat: to a chat, or to the Timeline when the data says
 * {@code isShareToFriendCircle}. Also starts WeChat Pay ({@link #requestPay}).
 */
public class SharedToWx extends SharedUtil {

    public SharedToWx(Context context) {
        super(context);
    }

    @Override
    public void share(ShareData shareData) {
        if (shareData == null) {
            return;
        }
        shareData.shareTarget = shareData.isShareToFriendCircle ? 7 : 2;
        super.share(shareData);
    }
}
