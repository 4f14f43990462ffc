/*
 * Binds each AppEntity row of the list to an AppCenterNormalViewHolder and turns its open, detail
 * and share taps into navigation. bindItem reuses the holder cached in the row view's tag and
 * hides the divider on the last row. It then hands bindBoutiqueItemAlt an anonymous listener,
 * which picks how to open an app from its open status, access-control flag and index URL.
 */
package com.galvonex.appcenter.adapter;

import com.dornemex.eas.eclite.commons.adapter.CommonListAdapter;
import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.melvenix.android.util.ClickUtils;
import com.galvonex.appcenter.adapter.viewholder.AppCenterNormalViewHolder;
import com.galvonex.newappcenter.ui.detail.AppDetailActivity;
import com.galvonex.newappcenter.ui.detail.AppModifyScopeActivity;
import com.galvonex.newappcenter.util.AppLauncher;
import com.galvonex.room.appcenter.AppEntity;
import com.galvonex.service.appcenter.AppCenterServiceFacade;
import com.galvonex.service.appmodule.AppWebNavigator;

public class AppActionAdapter extends CommonListAdapter<AppEntity> {

    /**
     * Used both to bind rows and as the context for every screen the row listener starts.
     */
    private Activity activity;

    public AppActionAdapter(Activity activity) {
        super(activity, AppCenterNormalViewHolder.ITEM_LAYOUT);
        this.activity = activity;
    }

    @Override
    protected void bindItem(AppEntity item, View convertView, int position) {
        AppCenterNormalViewHolder viewHolder;
        // Recycled row views already carry their holder in the tag, so a holder is built only once
        // per newly inflated row view.
        if (convertView.getTag() == null) {
            viewHolder = new AppCenterNormalViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (AppCenterNormalViewHolder) convertView.getTag();
        }
        // With 5 rows, position 4 gets no divider and positions 0 to 3 get one.
        boolean showDivide = position != getCount() - 1;
        viewHolder.bindBoutiqueItemAlt(activity, item, position, true, showDivide, new BoutiqueAppAdapter.OnBoutiqueActionListener() {
            @Override
            public void onOpen(int position, AppEntity appEntity) {
                // A tap that ClickUtils reports as a repeat for the same app id is dropped before
                // any navigation starts.
                if (ClickUtils.isRepeatClick(appEntity.getAppId())) {
                    return;
                }

                // Statuses 0, 2 and 3 open the app directly. Status 1 opens the access-control
                // index page when access control is on and the URL is non-empty, and the
                // modify-scope screen otherwise. Any other status does nothing.
                switch(appEntity.getOpenStatus()) {
                    case 0:
                    case 2:
                    case 3:
                        AppCenterServiceFacade.openAppSimple(activity, appEntity);
                        break;
                    case 1: {
                        if (appEntity.getAccessControl() && !TextUtils.isEmpty(appEntity.getAccessControlIndexUrl())) {
                            AppWebNavigator.openAppWithParams(activity, appEntity);
                        } else {
                            AppModifyScopeActivity.start(activity, appEntity.getAppId(), appEntity.getAppName(), true);
                        }
                    }
                    break;

                }
            }

            @Override
            public void onDetail(int position, AppEntity appEntity) {
                AppDetailActivity.start(activity, appEntity, false);
            }

            @Override
            public void onShare(int position, AppEntity appEntity) {
                AppLauncher.launchApp(activity, appEntity);
            }
        });
    }
}
