/*
 * Binds one AppEntity to a row of the app center list and connects the row's controls to listener
 * callbacks. Each public bind method first fills the logo, name, tags, certification badge and
 * profile through bindBaseInfo, then chooses the action area by role: app managers get either a
 * more-options menu or a status-styled action button, and other users get only the right-side
 * icon. The button's look, set in bindOpenButton, and the branch taken by its click handler test
 * the same fields in the same order, so the label a manager sees matches the callback that runs.
 * Because holders are recycled, every bind sets visibilities explicitly instead of relying on what
 * an earlier binding left behind.
 */
package com.galvonex.appcenter.adapter.viewholder;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melvenix.android.data.prefs.TeamPrefs;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.util.ResourceUtils;
import com.galvonex.appcenter.AppCenterR;
import com.galvonex.appcenter.adapter.BoutiqueAppAdapter;
import com.galvonex.app.context.AppContextHolder;
import com.galvonex.newappcenter.util.AppLauncher;
import com.galvonex.room.appcenter.AppEntity;
import com.galvonex.service.appmodule.AppWebNavigator;
import com.galvonex.appcenter.adapter.AppListAdapter2;

/**
 * Keeps direct references to the row's views, found once in the constructor, so binding a recycled
 * row needs no further view lookups.
 */
public class AppCenterNormalViewHolder extends RecyclerView.ViewHolder {

    /**
     * Fields are public, so any code that is handed this holder can read or change its views
     * directly.
     */
    public ImageView logoImage;
    public TextView nameText;
    public TextView detailText;
    public LinearLayout labelContainer;
    public TextView addButton;
    public TextView deleteText;
    public ImageView moreImage;
    public View dividerLine;
    public LinearLayout itemContainer;
    public View headView;
    public View footerMoreView;
    public TextView typeText;
    public View bottomLine;
    public View clickableView;
    public View officialView;//官方认证
    public TextView authText;//没有使用
    public TextView payText;//没有使用
    public TextView freeText;//免费打标
    public View authTypeLayout;
    public ImageView authTypeIcon;
    public TextView authTypeText;
    public ImageView rightIcon;

    /**
     * Layout resource whose inflated view this holder expects; the ids looked up in the
     * constructor must exist in it.
     */
    public static final int ITEM_LAYOUT = AppCenterR.layout.app_center_normal_list_item;

    /**
     * Looks up every child view by id from the inflated item view. A missing id gives a null field
     * rather than an error at this point.
     */
    public AppCenterNormalViewHolder(View itemView) {
        super(itemView);
        itemContainer = itemView.findViewById(AppCenterR.id.app_center_list_item);
        logoImage = itemView.findViewById(AppCenterR.id.app_center_list_item_logo);
        nameText = itemView.findViewById(AppCenterR.id.app_center_list_item_tv_name);
        detailText = itemView.findViewById(AppCenterR.id.app_center_list_item_tv_detail);
        labelContainer = itemView.findViewById(AppCenterR.id.app_center_list_item_label);
        deleteText = itemView.findViewById(AppCenterR.id.app_center_list_item_tv_del);
        addButton = itemView.findViewById(AppCenterR.id.app_center_list_item_tv_add);
        moreImage = itemView.findViewById(AppCenterR.id.app_center_list_item_more);
        headView = itemView.findViewById(AppCenterR.id.ll_head);
        footerMoreView = itemView.findViewById(AppCenterR.id.ll_item_footer_more);
        typeText = itemView.findViewById(AppCenterR.id.tv_type);
        bottomLine = itemView.findViewById(AppCenterR.id.bottom_line);
        clickableView = itemView.findViewById(AppCenterR.id.view_clickable);
        officialView = itemView.findViewById(AppCenterR.id.tv_official);
        authText = itemView.findViewById(AppCenterR.id.tv_auth);
        payText = itemView.findViewById(AppCenterR.id.tv_pay);
        freeText = itemView.findViewById(AppCenterR.id.tv_free);
        authTypeLayout = itemView.findViewById(AppCenterR.id.include_auth_type);
        // The auth type text and icon are searched inside authTypeLayout, not in itemView, so the
        // included layout must be present or this line throws.
        authTypeText = authTypeLayout.findViewById(AppCenterR.id.tv_auth_type);
        authTypeIcon = authTypeLayout.findViewById(AppCenterR.id.iv_auth_type);
        // dividerLine is looked up last and may be null; setDividerVisible checks for that before
        // using it.
        dividerLine = itemView.findViewById(AppCenterR.id.diverLine);
        rightIcon = itemView.findViewById(AppCenterR.id.app_center_list_item_right_icon);
    }

    /**
     * Fills the parts shared by every row kind: logo, name, tags, auth badge and profile line. The
     * public bind methods call it first, and the button logic that follows only changes the action
     * views.
     */
    private void bindBaseInfo(final Activity context, final AppEntity entity) {
        // Boutique entries load their logo through displayAppLogo with the recommend string as an
        // extra argument; all other entries use the plain loader. Both fall back to
        // app_img_app_normal.
        if (entity.getFIsBout()) {
            ImageLoaderUtils.displayAppLogo(AppContextHolder.getApplication(), 7, entity.getAppLogo(), logoImage, AppCenterR.drawable.app_img_app_normal, ResourceUtils.getString2(AppCenterR.string.m_app_center_recommend));
        } else {
            ImageLoaderUtils.displayImageDefault(AppContextHolder.getApplication(), entity.getAppLogo(), logoImage, AppCenterR.drawable.app_img_app_normal);
        }
        nameText.setText(entity.getAppName());
        AppLauncher.bindTags(context, this, entity.getTags(), entity.getAppDesc());
        bindAuthType(entity);
        // An empty or null profile hides the detail line entirely, so no blank row takes up space;
        // otherwise it is shown again, which undoes a GONE left from a recycled binding.
        if (TextUtils.isEmpty(entity.getFProfile())) {
            detailText.setVisibility(View.GONE);
        } else {
            detailText.setVisibility(View.VISIBLE);
            detailText.setText(entity.getFProfile());
        }
    }

    /**
     * Shows the action button for managers and styles it from the free flag, the order fields and
     * openStatus. isTagChanged receives the caller's isJoined value and picks between the two
     * styles for statuses 0 to 2.
     */
    private void bindOpenButton(final Activity activity, final AppEntity entity, boolean isTagChanged) {
        addButton.setVisibility(View.VISIBLE);
        deleteText.setVisibility(View.GONE);
        rightIcon.setVisibility(View.GONE);
        moreImage.setVisibility(View.GONE);
        // The free tag is shown only when getFIsFree() is exactly 1; any other value hides it.
        if (entity.getFIsFree() == 1) {
            freeText.setVisibility(View.VISIBLE);
        } else {
            freeText.setVisibility(View.GONE);
        }

        // A free app with a non-empty order URL and order state 1, 3, 4 or 5 gets the
        // app_detail_11 label. The click handlers test the same condition and open the purchase
        // web page in that case.
        if (entity.getFIsFree() == 1 && !TextUtils.isEmpty(entity.getOrderUrl()) && (entity.getOrderState() == 1 || entity.getOrderState() == 3 || entity.getOrderState() == 4 || entity.getOrderState() == 5)) {
            addButton.setText(ResourceUtils.getString2(AppCenterR.string.app_detail_11));
            addButton.setTextColor(activity.getResources().getColor(AppCenterR.color.fc6));
            addButton.setBackgroundResource(AppCenterR.drawable.bg_invite_btn_add);
            // Returning here skips the openStatus switch, so the order label is not overwritten.
            return;
        }
        switch (entity.getOpenStatus()) {
            case 0:
            case 1:
            case 2:
                // Example: openStatus 1 gives app_detail_2 whatever isTagChanged is; openStatus 2
                // with isTagChanged true gives app_detail_1 on the white background; openStatus 0
                // with isTagChanged false gives app_detail_2.
                if (entity.getOpenStatus() == 1 || !isTagChanged) {
                    addButton.setText(ResourceUtils.getString2(AppCenterR.string.app_detail_2));
                    addButton.setTextColor(activity.getResources().getColor(AppCenterR.color.fc6));
                    addButton.setBackgroundResource(AppCenterR.drawable.bg_invite_btn_add);
                } else {
                    addButton.setText(ResourceUtils.getString2(AppCenterR.string.app_detail_1));
                    addButton.setTextColor(activity.getResources().getColor(AppCenterR.color.fc2));
                    addButton.setBackgroundResource(AppCenterR.drawable.bg_invite_btn_add_white);
                }
                break;
            case 3:
                addButton.setText(ResourceUtils.getString2(AppCenterR.string.app_detail_1));
                addButton.setTextColor(activity.getResources().getColor(AppCenterR.color.fc2));
                addButton.setBackgroundResource(AppCenterR.drawable.bg_invite_btn_add_white);
                break;
            // For an openStatus outside 0 to 3 the button stays visible, but its text, color and
            // background keep whatever the previous binding set.
            default:
                break;
        }
    }

    /**
     * Sets the certification badge from getAuthType(). authTypeLayout ends up hidden in every
     * branch, and only type 1 makes officialView visible.
     */
    private void bindAuthType(AppEntity entity) {
        if (entity == null) {
            return;
        }
        // officialView is hidden first so that a recycled row with a type other than 1 does not
        // keep the badge from its previous entity.
        officialView.setVisibility(View.GONE);
        if (entity.getAuthType() == 1) {//官方认证
            authTypeLayout.setVisibility(View.GONE);
            authTypeText.setText(AppCenterR.string.m_app_center_app_auth_official);
            authTypeIcon.setImageResource(AppCenterR.drawable.app_authed_official);
            officialView.setVisibility(View.VISIBLE);

        } else if (entity.getAuthType() == 0) {
            authTypeLayout.setVisibility(View.GONE);
            authTypeText.setText(AppCenterR.string.m_app_center_app_auth_yzj);
            authTypeIcon.setImageResource(AppCenterR.drawable.app_authed_yzj);
        } else {
            authTypeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Binds a row for the list that uses AppItemListener. Managers get either the more-options
     * menu (selectIndex 3) or the styled action button; everyone else gets the right icon through
     * bindDefaultButton. The divider is set last, for every path.
     */
    public void bindWithItemActions(final int selectIndex, final Activity activity, final AppEntity entity, final int position, final boolean isJoined, boolean isShowLine, final AppListAdapter2.AppItemListener listener) {
        bindBaseInfo(activity, entity);

        if (TeamPrefs.isAppManager()) {//管理员
            // In this mode only the more icon stays visible; the add, delete, right icon and free
            // views are all hidden.
            if (selectIndex == 3) {
                addButton.setVisibility(View.GONE);
                deleteText.setVisibility(View.GONE);
                rightIcon.setVisibility(View.GONE);
                moreImage.setVisibility(View.VISIBLE);
                freeText.setVisibility(View.GONE);
                //点击展开提示
                moreImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog is built on each tap, so the options reflect the entity's
                        // request status at that moment.
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        final String[] labels;
                        // Request status 0 or 3 adds the show-on-personal-page option in front,
                        // which gives three options instead of two.
                        if (entity.getReqStatus() == 0 || entity.getReqStatus() == 3) {
                            labels = new String[]{
                                    ResourceUtils.getString2(AppCenterR.string.m_app_center_show_app_to_personal_page), //添加到个人主页
                                    ResourceUtils.getString2(AppCenterR.string.m_app_center_change_scope),//修改使用范围
                                    ResourceUtils.getString2(AppCenterR.string.delete)};   //删除

                        } else {
                            labels = new String[]{
                                    ResourceUtils.getString2(AppCenterR.string.m_app_center_change_scope), //修改使用范围
                                    ResourceUtils.getString2(AppCenterR.string.delete)};   //删除


                        }
                        builder.setTitle(null).setItems(labels, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The tapped option is found by comparing label text, not by
                                // index, because the same index points to different options in the
                                // two-item and three-item lists.
                                if (ResourceUtils.getString2(AppCenterR.string.m_app_center_show_app_to_personal_page).equals(labels[which])) {
                                    //添加到个人主页
                                    if (listener != null) {
                                        listener.onShare(position, entity);
                                    }
                                } else if (ResourceUtils.getString2(AppCenterR.string.m_app_center_change_scope).equals(labels[which])) {
                                    //修改使用范围
                                    if (listener != null) {
                                        listener.onDetail(position, entity);
                                    }
                                } else if (ResourceUtils.getString2(AppCenterR.string.delete).equals(labels[which])) {
                                    //删除
                                    if (listener != null) {
                                        listener.onOpenApp(position, entity);
                                    }
                                }
                            }
                        });
                        builder.create().show();

                    }
                });
            } else {
                // isJoined is passed on as isTagChanged, so the label chosen here and the click
                // branch below both depend on the same flag.
                bindOpenButton(activity, entity, isJoined);
                addButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Manager status and the order fields are read again at tap time, so the
                        // decision follows the entity's current values and not those seen at bind
                        // time.
                        if (TeamPrefs.isAppManager() && entity.getFIsFree() == 1 && !TextUtils.isEmpty(entity.getOrderUrl()) && (entity.getOrderState() == 1 || entity.getOrderState() == 3 || entity.getOrderState() == 4 || entity.getOrderState() == 5)) {
                            AppWebNavigator.openAppWebPage(activity, ResourceUtils.getString2(AppCenterR.string.buy_app), entity);
                        } else if (listener != null) {
                            // Repeats the label logic of bindOpenButton: rows styled app_detail_2
                            // call onRemove, and rows styled app_detail_1 (status 3, or status 0
                            // or 2 with isJoined true) call onModifyScope.
                            switch (entity.getOpenStatus()) {
                                case 0:
                                case 1:
                                case 2:
                                    if (entity.getOpenStatus() == 1 || !isJoined) {
                                        listener.onRemove(position, entity);
                                    } else {

                                        listener.onModifyScope(position, entity);
                                    }
                                    break;
                                case 3:
                                    listener.onModifyScope(position, entity);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                });
            }
        } else {
            // Non-managers get no action button, and no click listener is set for addButton on
            // this path.
            bindDefaultButton(activity, entity, isJoined);
        }
        setDividerVisible(isShowLine);
    }

    /**
     * Binds a boutique row. The button style depends on role, but the add-button, delete and
     * whole-row listeners are set for every user; tapping the row itself calls onDetail.
     */
    public void bindBoutiqueItem(final Activity context, final AppEntity entity, final int position, final boolean isJoined, boolean isShowLine, final BoutiqueAppAdapter.OnBoutiqueActionListener listener) {
        bindBaseInfo(context, entity);
        if (TeamPrefs.isAppManager()) {//如果是管理员
            bindOpenButton(context, entity, isJoined);
        } else {
            bindDefaultButton(context, entity, isJoined);
        }
        // Same decision as in bindWithItemActions, mapped to the boutique callbacks: app_detail_2
        // rows call onOpen and app_detail_1 rows call onShare.
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (TeamPrefs.isAppManager() && entity.getFIsFree() == 1 && !TextUtils.isEmpty(entity.getOrderUrl()) && (entity.getOrderState() == 1 || entity.getOrderState() == 3 || entity.getOrderState() == 4 || entity.getOrderState() == 5)) {
                    AppWebNavigator.openAppWebPage(context, ResourceUtils.getString2(AppCenterR.string.buy_app), entity);
                } else if (listener != null) {
                    switch (entity.getOpenStatus()) {
                        case 0:
                        case 1:
                        case 2:
                            if (entity.getOpenStatus() == 1 || !isJoined) {
                                listener.onOpen(position, entity);
                            } else {
                                listener.onShare(position, entity);
                            }
                            break;
                        case 3:
                            listener.onShare(position, entity);
                            break;
                        default:
                            break;
                    }
                }
            }
        });
        // Replaces any delete listener left from an earlier binding of this recycled holder with
        // one that does nothing.
        deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        setDividerVisible(isShowLine);
        // The whole row opens detail, separately from the action button, which has its own
        // listener.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDetail(position, entity);
                }
            }
        });
    }

    /**
     * Same as bindBoutiqueItem except that it leaves the delete text's listener unchanged.
     */
    public void bindBoutiqueItemAlt(final Activity context, final AppEntity entity, final int position, final boolean isJoined, boolean isShowLine, final BoutiqueAppAdapter.OnBoutiqueActionListener listener) {
        bindBaseInfo(context, entity);
        if (TeamPrefs.isAppManager()) {//如果是管理员
            bindOpenButton(context, entity, isJoined);
        } else {
            bindDefaultButton(context, entity, isJoined);
        }
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (TeamPrefs.isAppManager() && entity.getFIsFree() == 1 && !TextUtils.isEmpty(entity.getOrderUrl()) && (entity.getOrderState() == 1 || entity.getOrderState() == 3 || entity.getOrderState() == 4 || entity.getOrderState() == 5)) {
                    AppWebNavigator.openAppWebPage(context, ResourceUtils.getString2(AppCenterR.string.buy_app), entity);
                } else if (listener != null) {
                    switch (entity.getOpenStatus()) {
                        case 0:
                        case 1:
                        case 2:
                            if (entity.getOpenStatus() == 1 || !isJoined) {
                                listener.onOpen(position, entity);
                            } else {
                                listener.onShare(position, entity);
                            }
                            break;
                        case 3:
                            listener.onShare(position, entity);
                            break;
                        default:
                            break;
                    }
                }
            }
        });
        setDividerVisible(isShowLine);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDetail(position, entity);
                }
            }
        });
    }

    /**
     * 隐藏操作按钮，显示右侧图标
     */
    private void bindDefaultButton(final Activity activity, final AppEntity entity, boolean isJoined) {
        // The button is hidden, yet its label and colors are still set from isJoined: not joined
        // gives app_detail_2 with fc6, joined gives app_detail_1 with fc2 on the white background.
        addButton.setVisibility(View.GONE);
        // The delete text is not touched here, so its visibility stays as the previous binding
        // left it.
        rightIcon.setVisibility(View.VISIBLE);
        moreImage.setVisibility(View.GONE);
        freeText.setVisibility(View.GONE);
        if (!isJoined) {
            addButton.setText(ResourceUtils.getString2(AppCenterR.string.app_detail_2));
            addButton.setTextColor(activity.getResources().getColor(AppCenterR.color.fc6));
            addButton.setBackgroundResource(AppCenterR.drawable.bg_invite_btn_add);
        } else {
            addButton.setText(ResourceUtils.getString2(AppCenterR.string.app_detail_1));
            addButton.setTextColor(activity.getResources().getColor(AppCenterR.color.fc2));
            addButton.setBackgroundResource(AppCenterR.drawable.bg_invite_btn_add_white);

        }
    }

    /**
     * 设置分割线的可见性
     */
    private void setDividerVisible(boolean visible) {
        // findViewById returns null when the layout lacks this id, so rows without a divider skip
        // it here instead of throwing.
        if (dividerLine == null) {//没有分割线
            return;
        }
        dividerLine.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
