/*
 * Shows apps as cells with an icon and a name. A tap builds an AppEntity from the cell's bean,
 * tells the optional listener, then opens the app through AppCenterServiceFacade with the held
 * activity. An empty logo URL makes the icon load from the bean's logo resource as a circle;
 * otherwise the image loads from the URL. setData copies non-null input into the internal list.
 */
package com.galvonex.ui.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.ui.viewholder.app.CommonAppListViewHolder;
import com.galvonex.domain.CommonAppBean;
import com.galvonex.newappcenter.adapter.AppSortAdapter;
import com.galvonex.room.appcenter.AppEntity;
import com.galvonex.service.appcenter.AppCenterServiceFacade;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: app列表adapter
 */
public class CommonAppAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Never reassigned; setData changes its contents only.
     */
    private List<CommonAppBean> items = new ArrayList<>();
    private Activity activity;
    private OnAppClickListener<AppEntity> listener;

    public CommonAppAdapter(Activity activity) {
        this.activity = activity;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Rows are inflated with the application context and no parent view.
        View root = LayoutInflater.from(MelvenixApplication.getContext()).inflate(R.layout.common_app_item, null);
        return new CommonAppListViewHolder(root);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        final CommonAppBean bean = items.get(i);
        // onCreateViewHolder always creates a CommonAppListViewHolder, so this check passes for
        // every row.
        if (viewHolder instanceof CommonAppListViewHolder) {
            CommonAppListViewHolder holder = (CommonAppListViewHolder) viewHolder;
            // A null or "" logoUrl uses bean.logo as the image source; any other value is loaded
            // as a URL. Both fall back to app_img_app_normal.
            if (TextUtils.isEmpty(bean.logoUrl)) {
                ImageLoaderUtils.displayCircleResourceImage(MelvenixApplication.getContext(),
                        bean.logo,
                        holder.appIcon, R.drawable.app_img_app_normal, false);
            } else {
                ImageLoaderUtils.displayImageDefault(MelvenixApplication.getContext(),
                        bean.logoUrl,
                        holder.appIcon,
                        R.drawable.app_img_app_normal);
            }
            // The name is set through AppSortAdapter.setTruncatedText rather than directly.
            AppSortAdapter.setTruncatedText(holder.appName, bean.appName);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppEntity appEntity = new AppEntity();
                    appEntity.setAppId(bean.appId);
                    appEntity.setPid(bean.pid);
                    appEntity.setAppType(bean.appType);
                    appEntity.setAppLogo(bean.logoUrl);
                    appEntity.setAppName(bean.appName);
                    appEntity.setAppAddress(bean.appUrl);
                    appEntity.setMiniApp(bean.miniApp);
                    // The listener is told before the app opens, and opening happens even with no
                    // listener.
                    if (listener != null) {
                        listener.onAppClick(appEntity);
                    }
                    // urlParam and appName travel beside the entity; the entity built above stores
                    // appUrl as its address.
                    AppCenterServiceFacade.openAppWithDefaults(activity, appEntity,
                            bean.urlParam, bean.appName);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // items is initialized and never reassigned, so the null branch does not occur.
        return items != null ? items.size() : 0;
    }

    /**
     * A null argument keeps the current items; otherwise the contents are copied. No notify is
     * sent here.
     */
    public void setData(List<CommonAppBean> data) {
        if (data != null) {
            items.clear();
            items.addAll(data);
        }
    }

    public interface OnAppClickListener<T> {
        void onAppClick(T appInfo);
    }
}
