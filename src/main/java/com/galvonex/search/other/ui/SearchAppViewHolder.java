/*
 * Binds one app search result into a RecyclerView row: logo, name, up to three tags, profile text,
 * an action button, and a section header, footer and divider. The adapter calls bind with the
 * row's entity, its position and the SearchInfo of this row and its neighbours. bind fills the app
 * fields, then sets up the button and its click handling, then decides header and footer from
 * whether the neighbouring rows share this row's searchType. The header "more" link and the footer
 * both post a SearchEvent for this row's search type on the default EventBus.
 */
package com.galvonex.search.other.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.StringUtils2;
import com.galvonex.common.res.R;
import com.galvonex.room.appcenter.AppEntity;
import com.galvonex.search.entity.SearchInfo;
import com.galvonex.search.home.event.SearchEvent;
import com.galvonex.service.appcenter.AppCenterServiceFacade;
import com.galvonex.service.appmodule.AppWebNavigator;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SearchAppViewHolder extends RecyclerView.ViewHolder {

    private View headView;
    private View footerMoreView;

    private View officialView;

    private ImageView logoImage;
    private TextView nameText;
    private LinearLayout labelLayout;
    private TextView detailText;
    private TextView freeText;
    private ImageView rightIcon;
    private TextView actionButton;
    private View diverLine;

    public SearchAppViewHolder(View itemView) {
        super(itemView);

        logoImage = itemView.findViewById(R.id.app_center_list_item_logo);
        nameText = itemView.findViewById(R.id.app_center_list_item_tv_name);
        detailText = itemView.findViewById(R.id.app_center_list_item_tv_detail);
        labelLayout = itemView.findViewById(R.id.app_center_list_item_label);
        actionButton = itemView.findViewById(R.id.app_center_list_item_tv_add);

        headView = itemView.findViewById(R.id.ll_head);

        footerMoreView = itemView.findViewById(R.id.ll_item_footer_more);

        officialView = itemView.findViewById(R.id.tv_official);

        freeText = itemView.findViewById(R.id.tv_free);

        diverLine = itemView.findViewById(R.id.diverLine);

        rightIcon = itemView.findViewById(R.id.app_center_list_item_right_icon);
    }

    //绑定数据
    public void bind(final Activity activity, final AppEntity entity, int position, final SearchInfo searchInfo, final SearchInfo previous, SearchInfo next, boolean
            ifDataSourceUpToLimit,
                     boolean showActionButton, boolean showMore) {
        bindAppInfo(activity, entity);
        // The flag ends up true if the caller passed true or if searchInfo.ifNextUpToLimit is
        // false. A true flag forces the footer hidden below.
        if (!ifDataSourceUpToLimit) {
            ifDataSourceUpToLimit = !searchInfo.ifNextUpToLimit;
        }

        if (showActionButton) {
            //设置打开/添加按钮状态
            setActionButtonState(activity, entity);
            // The listener is replaced on every bind so it captures the current entity. It checks
            // the same conditions, in the same order, that setActionButtonState used to label the
            // button.
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //购买
                    if (entity.getFIsFree() == 1 && !TextUtils.isEmpty(entity.getOrderUrl())
                            && (entity.getOrderState() == 1 || entity.getOrderState() == 3 || entity.getOrderState() == 4 || entity.getOrderState() == 5)) {
                        AppWebNavigator.openAppWebPage(activity, ResourceUtils.getString2(R.string.m_search_buy_app), entity);
                        return;
                    }
                    // Statuses 0, 2 and 3 open the app. Status 1 adds it. Any other status does
                    // nothing on click, which matches setActionButtonState leaving the button text
                    // untouched for those values.
                    switch (entity.getOpenStatus()) {
                        case 0:
                            //打开
                        case 2:
                            //打开
                        case 3:
                            //打开
                            AppCenterServiceFacade.openAppSimple(activity, entity);
                            break;
                        case 1:
                            //添加应用
                            if (StringUtils2.isBlank(entity.getAppId())) {
                                return;
                            }
                            // Apps with access control and an index URL go through the web
                            // navigator. All others open the scope screen by class name, with the
                            // app id and name and a flag asking it to open the app.
                            if (entity.getAccessControl() && !TextUtils.isEmpty(entity.getAccessControlIndexUrl())) {
                                AppWebNavigator.openAppWithParams(activity, entity);
                            } else {
                                Intent intent = new Intent();
                                intent.putExtra("extra_appId", entity.getAppId());
                                intent.putExtra("extra_appName", entity.getAppName());
                                intent.putExtra("extra_app_open_app", true);
                                intent.setClassName(activity, "com.galvonex.newappcenter.ui.detail.AppModifyScopeActivity");
                                activity.startActivity(intent);
                            }
                            break;
                        default:
                            break;
                    }
                }
            });
        } else {
            setOpenButton(activity);
        }
        headView.setVisibility(View.VISIBLE);
        // The header shows only on the first row of a run of the same searchType. Examples are
        // position 0, no previous row, or a previous row of another type.
        if (position == 0 || previous == null || (previous.searchType != searchInfo.searchType)) {//出现'应用'
            setupHeader(true, R.string.search_common_tips_app, showMore, searchInfo);
        } else {//不出现'应用'
            setupHeader(false, R.string.search_common_tips_app, showMore, searchInfo);
        }
        // The "more" footer is hidden and the divider shown when the list is at its limit,
        // showMore is set, or the next row continues the same type. The footer therefore appears
        // only under the last row of a section.
        if (ifDataSourceUpToLimit || showMore || (next != null && next.searchType == searchInfo.searchType)) {
            setupFooterMore(searchInfo, false);
            setDividerVisible(true);
        } else {
            setupFooterMore(searchInfo, true);
            setDividerVisible(false);
        }
    }

    /**
     * A logo flagged by getFIsBout is loaded through displayAppLogo with the recommend label, and
     * any other logo through the default loader. Both fall back to the same placeholder drawable.
     */
    private void bindAppInfo(Activity activity, AppEntity entity) {
        if (entity.getFIsBout()) {
            ImageLoaderUtils.displayAppLogo(activity, 7, entity.getAppLogo(), logoImage, R.drawable.app_img_app_normal, ResourceUtils.getString2(R.string.m_search_recommend));
        } else {
            ImageLoaderUtils.displayImageDefault(activity, entity.getAppLogo(), logoImage, R.drawable.app_img_app_normal);
        }
        nameText.setText(entity.getAppName());
//设置标签
        setTags(activity, entity.getTags());
//认证标识
        updateOfficialVisibility(entity);
//设置说明
        if (TextUtils.isEmpty(entity.getFProfile())) {
            detailText.setVisibility(View.GONE);
        } else {
            detailText.setVisibility(View.VISIBLE);
            detailText.setText(entity.getFProfile());
        }
    }

    /**
     * A null entity leaves the view as it was. Any other entity hides the official badge.
     */
    private void updateOfficialVisibility(AppEntity entity) {
        if (entity == null) {
            return;
        }
        officialView.setVisibility(View.GONE);
    }

    /**
     * Both the header link and the footer use this to request more results for this row's search
     * type. A null SearchInfo posts nothing.
     */
    private void postSearchEvent(SearchInfo searchInfo) {
        if (searchInfo == null) {
            return;
        }
        SearchEvent event = new SearchEvent(searchInfo.searchType);
        EventBus.getDefault().post(event);
    }


    private void setupFooterMore(final SearchInfo searchInfo, boolean showMore) {
        // The listener is set even when the footer is GONE, but a GONE view receives no clicks.
        footerMoreView.setVisibility(showMore ? View.VISIBLE : View.GONE);
        footerMoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postSearchEvent(searchInfo);
            }
        });
    }

    private void setupHeader(boolean isFirst, int string, boolean isAll, final SearchInfo searchInfo) {
        // The "more" link needs both the caller's isAll and searchInfo.showMore. With isAll true
        // and searchInfo.showMore false, it stays hidden.
        headView.setVisibility(isFirst ? View.VISIBLE : View.GONE);
        TextView tv_type = headView.findViewById(R.id.tv_type);
        tv_type.setText(string);
        View tv_more = headView.findViewById(R.id.tv_more);
        tv_more.setVisibility(isAll && searchInfo.showMore ? View.VISIBLE : View.GONE);
        tv_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postSearchEvent(searchInfo);
            }
        });
    }

    /**
     * Used when no action button is wanted: the button and free label are hidden and the right
     * icon shown. The button still gets the "open" style.
     */
    private void setOpenButton(Activity activity) {
        actionButton.setVisibility(View.GONE);
        rightIcon.setVisibility(View.VISIBLE);
        freeText.setVisibility(View.GONE);
        actionButton.setText(ResourceUtils.getString2(R.string.m_search_app_open));
        actionButton.setTextColor(activity.getResources().getColor(R.color.fc2));
        actionButton.setBackgroundResource(R.drawable.bg_invite_btn_add_white);
    }

    /**
     * 设置应用按钮状态
     */
    private void setActionButtonState(Activity activity, AppEntity entity) {
        actionButton.setVisibility(View.VISIBLE);
        rightIcon.setVisibility(View.GONE);
        // The free label follows getFIsFree() == 1 alone, independent of the order state used for
        // the buy check below.
        if (entity.getFIsFree() == 1) {
            freeText.setVisibility(View.VISIBLE);
        } else {
            freeText.setVisibility(View.GONE);
        }
        if (entity.getFIsFree() == 1 && !TextUtils.isEmpty(entity.getOrderUrl())
                && (entity.getOrderState() == 1 || entity.getOrderState() == 3 || entity.getOrderState() == 4 || entity.getOrderState() == 5)) {
            actionButton.setText(ResourceUtils.getString2(R.string.m_search_app_buy));
            actionButton.setTextColor(activity.getResources().getColor(R.color.fc6));
            actionButton.setBackgroundResource(R.drawable.bg_invite_btn_add);
            return;
        }
        switch (entity.getOpenStatus()) {
            case 0:
            case 2:
            case 3:
                actionButton.setText(ResourceUtils.getString2(R.string.m_search_app_open));
                actionButton.setTextColor(activity.getResources().getColor(R.color.fc2));
                actionButton.setBackgroundResource(R.drawable.bg_invite_btn_add_white);
                break;
            case 1:
                actionButton.setText(ResourceUtils.getString2(R.string.m_search_app_add));
                actionButton.setTextColor(activity.getResources().getColor(R.color.fc6));
                actionButton.setBackgroundResource(R.drawable.bg_invite_btn_add);
                break;
            default:
                break;

        }
    }


    /**
     * The divider view may be absent from the layout, so a null lookup is tolerated.
     */
    private void setDividerVisible(boolean visible) {
        if (diverLine == null) {
            return;
        }
        diverLine.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * 设置tag，最多显示3个
     */
    private void setTags(Context context, List<String> tags) {
        // A null or empty list hides the label row and leaves its existing children in place.
        if (tags != null && tags.size() > 0) {
            labelLayout.setVisibility(View.VISIBLE);
        } else {
            labelLayout.setVisibility(View.GONE);
            return;
        }
        TextView singleTv;

        // Existing children are reused by index, and a new tag view with an 8dp right margin is
        // inflated only where no child exists yet.
        for (int i = 0; i < tags.size() && i < 3; i++) {
            singleTv = (TextView) labelLayout.getChildAt(i);
            if (singleTv == null) {
                singleTv = (TextView) LayoutInflater.from(context).inflate(R.layout.m_search_app_center_common_tag, null);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.rightMargin = dip2px(context, 8);
                labelLayout.addView(singleTv, layoutParams);
            }
            singleTv.setText(tags.get(i));
        }
        // Extra children from an earlier bind are removed. For example, 3 children and 1 tag gives
        // removeViews(1, 2). With 5 tags, at most 3 children exist, so nothing is removed.
        int viewCount = labelLayout.getChildCount();
        if (viewCount > tags.size()) {
            labelLayout.removeViews(tags.size(), viewCount - tags.size());
        }

    }

    /**
     * Converts dp to pixels and rounds to the nearest pixel for positive values. For example, 8dp
     * at density 1.5 gives 12.5, which truncates to 12, and at density 2.0 gives 16.5, which
     * truncates to 16.
     */
    public int dip2px(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }
}
