/*
 * Binds a CommonAd to an ad banner row through one shared helper instance. Each getInstance call
 * rebinds that instance to the given view, so the view and holder fields refer to the latest view
 * passed in, and bindAd must follow getInstance. bindAd shows or hides the banner, loads its
 * picture and sets the close and click listeners. bindAdFromSource runs bindAd and then swaps in a
 * click listener that routes through SchemeRouter and records analytics.
 */
package com.melvenix.android.ui.baseview.impl;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.jgxxjs.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.data.prefs.AdPrefs;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.ui.baseview.ViewHolderBinder;
import com.melvenix.android.util.AnalyticsUtils;
import com.melvenix.android.util.SchemeRouter;
import com.dornemex.eas.eclite.model.CommonAd;
import com.galvonex.utils.SpaceUserSyncer;
import com.galvonex.web.ui.WebLauncher;

public class BaseViewHelper extends ViewHolderBinder<CommonAd, AdHolder> {

    private static BaseViewHelper instance;

    /**
     * Key and view of the last ad that went through the full bind; together they let a repeat bind
     * of the same ad to the same view return early.
     */
    private String lastAdKey = null;

    private View lastAdView = null;

    public static BaseViewHelper getInstance(View view) {
        if (null == instance) {
            instance = new BaseViewHelper();
        }
        instance.bind(view);
        return instance;
    }

    /**
     * 置空对象实例
     */
    public static void resetInstance() {
        // Dropping the instance also drops lastAdKey and lastAdView, so the next getInstance
        // starts fresh and the same ad is bound again in full.
        instance = null;
    }

    /**
     * 用数据绑定广告条
     */
    public void bindAd(final int position, final CommonAd ad) {
        if (null == ad) {
            view.setVisibility(View.GONE);
            holder.adItem.setVisibility(View.GONE);
        } else {
            // If the ad has the same key as the last one bound to this same view, nothing changes:
            // the image is not reloaded and the listeners are not reset.
            if (null != lastAdKey && lastAdKey.equals(ad.key) && lastAdView == view) {
                return;
            }

            // An ad whose flag is set, for example after a closeType 1 close, returns here before
            // any visibility change, so the view keeps whatever visibility it had; lastAdKey is
            // also left unchanged.
            if (AdPrefs.isAdFlagSet(ad.key)) {
                return;
            }
            lastAdKey = ad.key;
            lastAdView = view;

            view.setVisibility(View.VISIBLE);
            holder.adItem.setVisibility(View.VISIBLE);
            holder.closeButton.setVisibility(ad.canClose ? View.VISIBLE : View.GONE);
            ImageLoaderUtils.displayImageWithDefault(MelvenixApplication.getContext(), ad.pictureUrl, holder.adImage, 0);
            holder.closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the view and holder fields when the click happens, not when the
                    // listener was set.
                    view.setVisibility(View.GONE);
                    holder.adItem.setVisibility(View.GONE);

                    // closeType 1: remember the close so the ad stays hidden
                    if (1 == ad.closeType) {
                        AdPrefs.setAdFlag(ad.key, true);
                    }
                }
            });

            holder.adItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(ad.detailUrl)) {
                        String title = ad.title;
                        if (TextUtils.isEmpty(title)) {
                            title = view.getContext().getString(R.string.ad_banner_detail_title);
                        }
                        WebLauncher.openUrlTitled(view.getContext(), ad.detailUrl, title);
                    }
                }
            });
        }
    }

    public void bindAdFromSource(final int position, final CommonAd ad, final String trackSource) {
        bindAd(position, ad);

        // Replaces the click listener set by bindAd, even when bindAd returned early or ad is
        // null; the view's context must be an Activity for the cast below.
        holder.adItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != ad && !TextUtils.isEmpty(ad.detailUrl)) {
                    com.dornemex.xuntong.lightapp.runtime.SchemeRouter.prefetchAd(ad);
                    SchemeRouter.openUrl((Activity) view.getContext(), ad.detailUrl, null, null, ad.title, null);
                    AnalyticsUtils.trackAdClick(trackSource, ad.key);
                    if (trackSource.equals("contact") && UserPrefs.isPersonalSpace()) {// 如果是个人空间
                        SpaceUserSyncer.syncSpaceUserStatus("perspace_ext_contactAd");
                    }
                }
            }
        });
    }

    @Override
    public AdHolder createHolder(View view) {
        return createAdHolder(view);
    }

    public AdHolder createAdHolder(View view) {
        return new AdHolder(view);
    }

}
