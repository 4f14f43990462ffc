package com.melvenix.android.util;

import android.app.Activity;
import android.content.Intent;

import com.jgxxjs.yzj.R;
import com.melvenix.android.domain.ShareData;

/**
 * Shares to Weibo: hands the share's text and link to the Weibo client, or says that it is not
 * installed.
 */
public class WeiboShareHelper {
    static final String WEIBO_PACKAGE = "com.sina.weibo";

    public WeiboShareHelper(Activity activity, ShareData shareData) {
        if (!ResourceUtils.isAppInstalled(WEIBO_PACKAGE)) {
            ToastUtils2.showToast(ResourceUtils.getAppContext(), activity.getString(R.string.weibo_not_installed));
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.setPackage(WEIBO_PACKAGE);
        intent.putExtra(Intent.EXTRA_TEXT, ShareData.getContentWithUrl(shareData));
        activity.startActivity(intent);
    }
}
