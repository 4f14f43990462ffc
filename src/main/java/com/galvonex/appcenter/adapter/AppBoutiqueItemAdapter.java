/*
 * Binds a list of AppEntity records to rows of a single layout, each showing a logo, a name that
 * may wrap to two lines, and one action button. Binding picks the button's label, background and
 * text colour from the app type and canOpen, and hides the button when showAction is false. Clicks
 * go to an optional ItemActionListener as add, open or whole-item events. The static setTitleText
 * helper does the name wrapping and can be called from other adapters.
 */
package com.galvonex.appcenter.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.util.StringUtils2;
import com.galvonex.app.context.AppContextHolder;
import com.galvonex.appcenter.AppCenterR;
import com.galvonex.appcenter.adapter.viewholder.AppBoutiqueAppItemViewHolder;
import com.galvonex.room.appcenter.AppEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Description :  处理app家首页应用精选的条目适配器
 */
public class AppBoutiqueItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Read at click time, so a listener set after binding is still reached. While it is null,
     * clicks are dropped.
     */
    private ItemActionListener listener;

    public void setListener(ItemActionListener listener) {
        this.listener = listener;
    }

    public interface ItemActionListener {

        void onItemClick(int position, AppEntity appEntity);

        void onAddClick(int position, AppEntity appEntity);

        void onOpenClick(int position, AppEntity appEntity);
    }

    private List<AppEntity> items = new ArrayList<>();
    /**
     * Controls only the button's visibility. The button is still styled and given its click
     * handler when hidden.
     */
    private boolean showAction = true;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(AppBoutiqueAppItemViewHolder.layoutId, parent, false);
        return new AppBoutiqueAppItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof AppBoutiqueAppItemViewHolder) {
            AppBoutiqueAppItemViewHolder viewHolder = (AppBoutiqueAppItemViewHolder) holder;
            final AppEntity entity = items.get(position);
            ImageLoaderUtils.displayImageDefault(AppContextHolder.getApplication(),
                    entity.getAppLogo(),
                    viewHolder.logoView,
                    AppCenterR.DrawableRes.app_img_app_normal);
            setTitleText(viewHolder.nameView, entity.getAppName());
            // App types 5 and 3, and any app with canOpen 0, get the add-style button. Otherwise
            // an app with canOpen 1 gets the open-style button.
            if (entity.getAppType() == 5 || entity.getAppType() == 3 || entity.getCanOpen() == 0) {
                viewHolder.addButton.setText(AppCenterR.StringRes.ext_170);
                viewHolder.addButton.setBackgroundResource(AppCenterR.DrawableRes.bg_icon_app_add);
                viewHolder.addButton.setTextColor(AppContextHolder.getApplication().getResources()
                        .getColor(AppCenterR.ColorRes.fc18));
            } else if (entity.getCanOpen() == 1) {
                viewHolder.addButton.setText(AppCenterR.StringRes.ext_171);
                viewHolder.addButton.setBackgroundResource(AppCenterR.DrawableRes.bg_icon_app_open);
                viewHolder.addButton.setTextColor(
                        AppContextHolder.getApplication().getResources().getColor(AppCenterR.ColorRes.fc3));
            }
            // Visibility is set on every bind, so a recycled holder always matches the current
            // showAction value.
            viewHolder.addButton.setVisibility(showAction ? View.VISIBLE : View.GONE);
            viewHolder.addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Only an entry that is neither type 5 nor type 3 and has canOpen 0 counts
                        // as an add. Types 5 and 3 show the add-style button above but are routed
                        // to onOpenClick.
                        if (entity.getAppType() != 5 && entity.getAppType() != 3
                                && entity.getCanOpen() == 0) {
                            listener.onAddClick(position, entity);
                        } else {
                            listener.onOpenClick(position, entity);
                        }
                    }
                }
            });
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(position, entity);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list set through setData counts as zero rows instead of failing.
        return items == null ? 0 : items.size();
    }

    public void setData(List<AppEntity> data) {
        // Stores the caller's list by reference and does not notify RecyclerView. The caller must
        // set the list before attaching the adapter or refresh the adapter afterwards.
        this.items = data;
    }

    public void setShowAction(boolean showAction) {
        this.showAction = showAction;
    }

    /**
     * 设置应用名称，如果超过6个字，分两行显示
     */
    public static void setTitleText(TextView nameView, String strFeatureTitle) {
        String strModifiedTitle = strFeatureTitle;
        // A null or empty title is shown as an empty string.
        if (!TextUtils.isEmpty(strFeatureTitle)) {
            // Titles of up to six characters are shown unchanged on one line.
            if (strFeatureTitle.length() <= 6) {
                strModifiedTitle = strFeatureTitle;
            } else {
                String strFirstLine = strFeatureTitle.substring(0, 6);
                // A break is made only when StringUtils2.canBreakLine accepts the first six
                // characters.
                if (StringUtils2.canBreakLine(strFirstLine)) {
                    if (strFeatureTitle.length() <= 12) {
                        // Seven to twelve characters are split after the sixth. For example, the
                        // ten-character ABCDEFGHIJ becomes ABCDEF over GHIJ.
                        strModifiedTitle = String.format("%1$s\n%2$s", strFirstLine, strFeatureTitle
                                .substring(6));
                    } else {
                        // Longer titles take indices 6 to 10, five characters, as the candidate
                        // second line. For ABCDEFGHIJKLMNO that slice is GHIJK, shown as GHIJK...
                        // under ABCDEF.
                        String strSecondLine = strFeatureTitle.substring(6, 11);
                        if (StringUtils2.canBreakLine(strSecondLine)) {
                            strModifiedTitle = String.format("%1$s\n%2$s", strFirstLine,
                                    strSecondLine + "...");
                        } else {
                            // If the five-character slice cannot break, the whole remainder from
                            // index 6 goes on the second line with no ellipsis. ABCDEFGHIJKLMNO
                            // then shows GHIJKLMNO.
                            strModifiedTitle = String.format("%1$s\n%2$s", strFirstLine,
                                    strFeatureTitle.substring(6));

                        }
                    }
                } else {
                    // When the first six characters cannot break, the full title is shown
                    // unbroken.
                    strModifiedTitle = strFeatureTitle;
                }
            }
        } else {
            strModifiedTitle = "";
        }
        nameView.setText(strModifiedTitle);
    }

}
