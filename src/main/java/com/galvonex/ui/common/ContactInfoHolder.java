/*
 * Binds the views of one list row for contact, group, file and search lists: an avatar, two or
 * three lines of text, tags beside the name, a left check icon, and a right-side button, icon and
 * arrow. The constructor finds every view once in the given row view and keeps it in a field.
 * bindAttributes then applies the CommonListItem XML flags to decide which parts start visible and
 * how large the avatar box is. Callers then set content through setters, many of which only
 * forward to a small core such as setFirstLineText, setSecondLineVisibility or
 * setLeftCheckVisibility. Group rows go through bindGroupAvatar, setGroupTypeTag and
 * bindLastMessage, and all avatar loads target the same avatarView through ImageLoaderUtils or
 * Glide.
 */
package com.galvonex.ui.common;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.ui.view.BadgeView;
import com.melvenix.android.util.DensityUtils;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.eas.eclite.model.Group;
import com.galvonex.app.context.AppContextHolder;
import com.galvonex.context.res.AppResources;

import transformations.CropCircleTransformation;

/**
 * Keeps no model of its own: every method writes straight to the views found in the constructor.
 * Text, visibility and tags therefore stay on a view until some later call overwrites them.
 */
public class ContactInfoHolder extends BaseHolder {

    // 三个控件，分别为联系人头像、主标题和次标题
    public ImageView avatarView;
    /**
     * Main title line; setTitle, setName, setHighlightTitle and the other title setters all end up
     * writing here.
     */
    private TextView firstLineText;
    /**
     * Subtitle line. setSecondLineVisibility changes it together with secondLayout, but
     * bindAttributes hides it and only ever hides secondLayout.
     */
    private TextView secondLineText;
    /**
     * Tag icon beside the name. It is set by setOutsideFriendsIconVisibility and its external-tag
     * setters, and reset hides it.
     */
    private ImageView outsideFriendsIcon;
    /**
     * Right-hand text button. bindAttributes gives it a text color or a background, and every send
     * and action setter drives this one view.
     */
    private TextView rightButton;
    /**
     * Left selection icon. Its checked state is kept only as the view's tag (a Boolean), apart
     * from the image it shows.
     */
    private ImageView leftCheckIcon;
    /**
     * Third text line; shown by the show_third_text attribute, setThirdTextVisibility or
     * setInfoVisibility.
     */
    private TextView thirdText;
    public LinearLayout nameLayout;
    // 最右侧可点击按钮
    private ImageView rightIcon;
    // 右侧指示箭头
    private ImageView rightArrow;
    // 头像区域的父布局
    private RelativeLayout avatarLayout;
    /**
     * Manager tag beside the name; setManagerIconShown and hideNameItem toggle it.
     */
    private TextView managerIconText;
    /**
     * Whole-row container, used only by setRootBackgroundRes.
     */
    private RelativeLayout rootLayout;

    /**
     * Time label. It is shown by setTime when there is text, and hidden only through
     * setTimeVisibility.
     */
    private TextView timeText;

    private View leftFirstAvatarLayout;
    /**
     * May be absent from the layout, which is why setTopAvatarVisibility checks it for null.
     */
    private ImageView topAvatarIcon;

    /**
     * Group type badge: setGroupTypeTag and setGroupClassExtVisible set its text, background and
     * visibility.
     */
    private TextView groupClassIcon;
    /**
     * Shown only for "customer" groups in setGroupTypeTag.
     */
    private TextView groupClassConsumerText;
    private RelativeLayout freeCallAndSendMsgRoot;//免费通话和发消息的布局
    private RelativeLayout rightOperateView;//右侧操作布局
    private ImageView freeCallIcon;//免费通话图标
    private ImageView sendMsgIcon;//发消息图标

    // 兼职
    private TextView partTimeText;

    //联系人标签
    private TextView contactPersonIconText;
    //联系人 状态更新根布局
    private LinearLayout contactStatusRoot;
    //联系人 状态更新 图标
    private ImageView contactStatusIcon;
    //联系人 状态更新 内容TextView
    private TextView contactStatusText;
    //联系人 删除按钮
    private LinearLayout contactPersonDeleteButton;

    /**
     * Defaults for the CommonListItem attributes. bindAttributes reads each attribute with the
     * current value as its fallback, so these defaults hold when an attribute or the whole
     * AttributeSet is missing.
     */
    private boolean showAvatar = true;
    private boolean showSecondText = true;
    private boolean showRightText = false;
    private boolean showOuterIcon = false;

    private boolean showThirdText = false;
    private boolean reserved = false;
    private boolean showRightIcon = false;
    /**
     * Badge on the avatar for relation groups. bindGroupAvatar hides it first and shows it only
     * for such a group that has an avatar URL.
     */
    private ImageView relationBottomIcon;

    /**
     * Container of the second line. It is hidden together with secondLineText, and
     * setSecondLineVisibility is the only call that shows it again.
     */
    private View secondLayout;

    /**
     * File creation time. setCreateTimeMinText ignores empty text, so the old value stays.
     */
    private TextView createTimeMinText;

    /**
     * File size. setFileSizeText ignores empty text in the same way.
     */
    private TextView fileSizeText;

    /**
     * File owner. It may be absent from the layout, so setFileOwnerTextColor checks it for null;
     * setOwnerText writes even empty text, while setFileOwnerText skips it.
     */
    private TextView fileOwnerText;

    /**
     * Looks each view up by id in rootView. findViewById returns null for an id the inflated
     * layout lacks, and a few setters below check for that before using a view.
     */
    public ContactInfoHolder(Context context, View rootView) {
        super(context);

        avatarView = (ImageView) rootView.findViewById(AppResources.ViewIds.avatar);
        firstLineText = (TextView) rootView.findViewById(AppResources.ViewIds.first_line_text);
        secondLineText = (TextView) rootView.findViewById(AppResources.ViewIds.second_line_text);
        outsideFriendsIcon = (ImageView) rootView.findViewById(AppResources.ViewIds.outside_friends_icon);
        rightButton = (TextView) rootView.findViewById(AppResources.ViewIds.right_btn);
        thirdText = (TextView) rootView.findViewById(AppResources.ViewIds.third_text);
        leftCheckIcon = (ImageView) rootView.findViewById(AppResources.ViewIds.left_check_icon);
        // Attaches a BadgeView to the avatar and stores it in the inherited badgeView field. It
        // must come after avatarView is found.
        badgeView = new BadgeView(avatarView.getContext(), avatarView);
        nameLayout = (LinearLayout) rootView.findViewById(AppResources.ViewIds.llName);
        rightIcon = (ImageView) rootView.findViewById(AppResources.ViewIds.right_icon);
        avatarLayout = (RelativeLayout) rootView.findViewById(AppResources.ViewIds.avatar_layout);
        rightArrow = (ImageView) rootView.findViewById(AppResources.ViewIds.right_arrow);

        rootLayout = (RelativeLayout) rootView.findViewById(AppResources.ViewIds.root);
        managerIconText = (TextView) rootView.findViewById(AppResources.ViewIds.tv_icon_manager);
        partTimeText = (TextView) rootView.findViewById(AppResources.ViewIds.tv_part_time);

        relationBottomIcon = (ImageView) rootView.findViewById(AppResources.ViewIds.relation__bottom_icon);

        secondLayout = rootView.findViewById(AppResources.ViewIds.second_layout);

        createTimeMinText = (TextView) rootView.findViewById(AppResources.ViewIds.createTimeMin);

        fileSizeText = (TextView) rootView.findViewById(AppResources.ViewIds.fileSize);

        fileOwnerText = (TextView) rootView.findViewById(AppResources.ViewIds.tv_fileowner);

        timeText = (TextView) rootView.findViewById(AppResources.ViewIds.time);

        topAvatarIcon = (ImageView) rootView.findViewById(AppResources.ViewIds.common_item_withavatar_iv_top);

        leftFirstAvatarLayout = rootView.findViewById(AppResources.ViewIds.left_first_avatar_layout);

        groupClassIcon = (TextView) rootView.findViewById(AppResources.ViewIds.group_class_icon);
        groupClassConsumerText = (TextView) rootView.findViewById(AppResources.ViewIds.group_class_consumer);
        //免费通话和发消息的布局
        freeCallAndSendMsgRoot = (RelativeLayout) rootView.findViewById(AppResources.ViewIds.rl_freecall_and_sendmsg_root);
        rightOperateView = (RelativeLayout) rootView.findViewById(AppResources.ViewIds.rl_right_operate_view);
        freeCallIcon = (ImageView) rootView.findViewById(AppResources.ViewIds.iv_free_call);
        sendMsgIcon = (ImageView) rootView.findViewById(AppResources.ViewIds.iv_send_msg);

        contactPersonIconText = (TextView) rootView.findViewById(AppResources.ViewIds.tv_contact_person_icon);

        contactStatusRoot = (LinearLayout) rootView.findViewById(AppResources.ViewIds.contact_status_ll_root);
        contactStatusIcon = (ImageView) rootView.findViewById(AppResources.ViewIds.contact_status_iv_icon);
        contactStatusText = (TextView) rootView.findViewById(AppResources.ViewIds.contact_status_tv_content);

        contactPersonDeleteButton = (LinearLayout) rootView.findViewById(AppResources.ViewIds.contact_person_delete_btn);
    }

    /**
     * Formats highlightTxt into the ext_586 string resource and colors characters 0 to 4 of the
     * result with invites_colleagues_point. The colored range is fixed and does not follow the
     * length of highlightTxt. Empty text does nothing, so the view keeps whatever it showed
     * before.
     */
    private void setHighlightText(String highlightTxt, TextView model) {
        if (!TextUtils.isEmpty(highlightTxt)) {
            SpannableStringBuilder style = new SpannableStringBuilder(String.format(mContext.getString(AppResources.StringIds.ext_586), highlightTxt));
            style.setSpan(new ForegroundColorSpan(model.getContext().getResources().getColor(AppResources.ColorRes.invites_colleagues_point)), 0, 4,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            model.setText(style);
        }
    }

    /**
     * Loads the group avatar with the generic people image as its fallback.
     */
    public void bindGroup(Group group) {
        bindGroupAvatar(group, AppResources.DrawableRes.common_img_people);
    }

    /**
     * A draft takes priority: a non-empty draftMsg is shown highlighted on the second line.
     * Otherwise GroupItemHolder.setGroupMessage renders lastMsgContent into the same view.
     */
    public void bindLastMessage(Group group) {
        // 判断是否有草稿
        if (!StringUtils2.isEmpty(group.draftMsg)) {
            setHighlightText(group.draftMsg, secondLineText);
        } else {
            String content = group.lastMsgContent;
            GroupItemHolder.setGroupMessage(0, group, secondLineText, content);
        }
    }

    /**
     * 设置fileOwnerText颜色
     */
    public void setFileOwnerTextColor(ColorStateList colors) {
        // Layouts without a file owner view make this call do nothing.
        if (fileOwnerText == null) {
            return;
        }
        fileOwnerText.setTextColor(colors);
    }

    /**
     * 设置群类型标签
     *
     * @param type 群聊类型
     * @param isExt 是否为扩展群
     */
    public void setGroupTypeTag(String type, boolean isExt) {
        //初始化默认属性
        groupClassIcon.setVisibility(View.GONE);
        groupClassConsumerText.setVisibility(View.GONE);
        // Customer groups always show the consumer label. The badge appears only for extended
        // groups, and the early return keeps the other type checks from running.
        if (TextUtils.equals(type, "customer")) {
            groupClassConsumerText.setVisibility(View.VISIBLE);
            if (isExt) {
                groupClassIcon.setText(AppResources.StringIds.ext_group);
                groupClassIcon.setVisibility(View.VISIBLE);
                groupClassIcon.setBackgroundResource(AppResources.DrawableRes.bg_ext_group_icon);
            }
            return;
        }
        // "dept" and "entire" share the department background and differ only in text.
        if (TextUtils.equals(type, "dept")) {
            groupClassIcon.setText(AppResources.StringIds.ext_588);
            groupClassIcon.setVisibility(View.VISIBLE);
            groupClassIcon.setBackgroundResource(AppResources.DrawableRes.bg_dept_group_icon);
        } else if (TextUtils.equals(type, "entire")) {
            groupClassIcon.setText(AppResources.StringIds.ext_588_1);
            groupClassIcon.setVisibility(View.VISIBLE);
            groupClassIcon.setBackgroundResource(AppResources.DrawableRes.bg_dept_group_icon);
        } else if (TextUtils.equals(type, "space")) {
            groupClassIcon.setText(AppResources.StringIds.ext_588_2);
            groupClassIcon.setVisibility(View.VISIBLE);
            groupClassIcon.setBackgroundResource(AppResources.DrawableRes.bg_linkspace_group_icon);
        } else {
            // For any other type, including null, the badge is shown only for extended groups. It
            // otherwise stays hidden from the reset at the top.
            if (isExt) {
                groupClassIcon.setText(AppResources.StringIds.ext_group);
                groupClassIcon.setVisibility(View.VISIBLE);
                groupClassIcon.setBackgroundResource(AppResources.DrawableRes.bg_ext_group_icon);
            }
        }
    }

    /**
     * Loads any image URL into the avatar, with defaultResId as the fallback; loadIconUrl does the
     * same.
     */
    public void loadAvatarUrl(String imageUrl, int defaultResId) {
        ImageLoaderUtils.displayImageWithDefault(mContext, imageUrl, avatarView, defaultResId);
    }

    public TextView getContactPersonIconText() {
        return contactPersonIconText;
    }

    public LinearLayout getContactStatusRoot() {
        return contactStatusRoot;
    }

    public ImageView getContactStatusIcon() {
        return contactStatusIcon;
    }

    public TextView getContactStatusText() {
        return contactStatusText;
    }

    public LinearLayout getContactPersonDeleteButton() {
        return contactPersonDeleteButton;
    }

    public void clearFirstLineDrawables() {
        firstLineText.setCompoundDrawables(null, null, null, null);
    }

    public void clearSecondLineDrawables() {
        secondLineText.setCompoundDrawables(null, null, null, null);
    }

    public ImageView getAvatarView() {
        return avatarView;
    }

    public TextView getRightButton() {
        return rightButton;
    }

    /**
     * Maps INVISIBLE to GONE, so callers only ever see VISIBLE or GONE. For example, an icon set
     * INVISIBLE reports GONE.
     */
    public int getLeftCheckVisibility() {
        return leftCheckIcon.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE;
    }

    public int getRightIconVisibility() {
        return rightIcon.getVisibility();
    }

    public RelativeLayout getRightOperateView() {
        return rightOperateView;
    }

    public RelativeLayout getFreeCallAndSendMsgRoot() {
        return freeCallAndSendMsgRoot;
    }

    public ImageView getSendMsgIcon() {
        return sendMsgIcon;
    }

    public ImageView getFreeCallIcon() {
        return freeCallIcon;
    }

    /**
     * Hides the relation badge before any check, so a recycled row never keeps it, even for a null
     * group. Invented groups show defaultResId directly and skip loading.
     */
    public void bindGroupAvatar(Group group, int defaultResId) {
        relationBottomIcon.setVisibility(View.GONE);
        if (group == null) {
            return;
        }
        if (group.isInventGroup()) {
            avatarView.setImageResource(defaultResId);
            return;
        }

        // Relative URLs get the host as a prefix. For example, "/img/g.png" becomes host +
        // "/img/g.png". URLs starting with "http" (https included) are left as they are.
        String avatarUrl = group.headerUrl;
        if (!TextUtils.isEmpty(avatarUrl) && !avatarUrl.startsWith("http")) {
            avatarUrl = AppContextHolder.getHost() + avatarUrl;
        }
        // Relation groups always fall back to relation_company. The badge appears only when there
        // is a URL to load.
        if (group.isRelationGroup()) {
            if (!TextUtils.isEmpty(avatarUrl)) {
                relationBottomIcon.setVisibility(View.VISIBLE);
            }
            defaultResId = AppResources.DrawableRes.relation_company;
        }
        // Group.getAdjustedAvatarUrl may rewrite the URL by group type and tag. Its result, not
        // the joined URL, is what gets loaded as a circle.
        avatarUrl = Group.getAdjustedAvatarUrl(avatarUrl, group.groupType, group.tag);

        ImageLoaderUtils.displayDefaultCircle(AppContextHolder.getApplication(), avatarUrl, avatarView, defaultResId);
    }

    /**
     * Passes sourceUrl, the people placeholder and defaultUrl to
     * ImageLoaderUtils.displayAppCenterImage, together with fixed flag and size arguments.
     */
    public void loadPeopleAvatar(String sourceUrl, String defaultUrl) {
        ImageLoaderUtils.displayAppCenterImage(
                AppContextHolder.getApplication(),
                sourceUrl,
                avatarView,
                AppResources.DrawableRes.common_img_people,
                false,
                defaultUrl,
                8, 14, 20);
    }

    /**
     * Reads every attribute first, recycles the TypedArray, then sizes the avatar box and applies
     * the visibility flags. The final visibility block runs even when attrs is null, using the
     * field defaults.
     */
    @Override
    public void bindAttributes(AttributeSet attrs) {
        int avatarHeight = 0;
        int avatarPadding = 0;
        int avatarMargin = 0;
        if (attrs != null) {
            TypedArray typedArray = mContext.obtainStyledAttributes(attrs, AppResources.Styleables.CommonListItem);
            if (typedArray != null) {
                showAvatar = typedArray.getBoolean(AppResources.Styleables.CommonListItem_show_avator, showAvatar);
                showSecondText = typedArray.getBoolean(AppResources.Styleables.CommonListItem_show_second_text, showSecondText);
                showRightText = typedArray.getBoolean(AppResources.Styleables.CommonListItem_show_right_text, showRightText);
                showOuterIcon = typedArray.getBoolean(AppResources.Styleables.CommonListItem_show_outter_icon, showOuterIcon);
                showThirdText = typedArray.getBoolean(AppResources.Styleables.CommonListItem_show_third_text, showThirdText);
                showRightIcon = typedArray.getBoolean(AppResources.Styleables.CommonListItem_show_right_icon, showRightIcon);

                // Dimensions default to 0, which means "not set": each one below is applied only
                // when it is non-zero.
                avatarHeight = typedArray.getDimensionPixelSize(AppResources.Styleables.CommonListItem_avatar_layout_height, 0);
                avatarPadding = typedArray.getDimensionPixelSize(AppResources.Styleables.CommonListItem_avatar_layout_padding, 0);
                avatarMargin = typedArray.getDimensionPixelSize(AppResources.Styleables.CommonListItem_avatar_layout_margin, 0);

                // A hidden arrow uses INVISIBLE, not GONE, so the row keeps its right-hand spacing
                // either way.
                boolean showRightArrow = typedArray.getBoolean(AppResources.Styleables.CommonListItem_show_right_arrow, false);
                if (showRightArrow) {
                    rightArrow.setVisibility(View.VISIBLE);
                } else {
                    rightArrow.setVisibility(View.INVISIBLE);
                }

                // An absent right_text_color (or a value of 0) gives the button the invite
                // background. Any other value sets only the text color and leaves the background
                // alone.
                if (typedArray.getColor(AppResources.Styleables.CommonListItem_right_text_color, 0x0) == 0x0) {
                    rightButton.setBackgroundResource(AppResources.DrawableRes.selector_bg_btn_invite);
                } else {
                    rightButton.setTextColor(typedArray.getColor(AppResources.Styleables.CommonListItem_right_text_color, 0x0));
                }

                // A size is applied in raw pixels, because getDimensionPixelSize has already
                // converted it.
                int size = typedArray.getDimensionPixelSize(AppResources.Styleables.CommonListItem_right_text_size, 0);
                if (size != 0) {
                    rightButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
                }

                // Recycled inside the non-null check, after the last read from the array.
                typedArray.recycle();
            }
        }

        // The box is made square. For example, with avatar_layout_height 120px, padding 10px and
        // margin 8px, the box is 120x120, padded 10 on every side, with 8 of margin on the left
        // and right only. Nothing changes unless showAvatar is set and the height is non-zero.
        if (showAvatar && avatarHeight != 0) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) avatarLayout.getLayoutParams();
            params.height = avatarHeight;
            params.width = avatarHeight;

            if (avatarPadding != 0) {
                avatarLayout.setPadding(avatarPadding, avatarPadding, avatarPadding, avatarPadding);
            }

            if (avatarMargin != 0) {
                params.setMargins(avatarMargin, 0, avatarMargin, 0);
            }

            // Setting the params again is what makes the new size take effect in layout.
            avatarLayout.setLayoutParams(params);
        }

        avatarLayout.setVisibility(showAvatar ? View.VISIBLE : View.GONE);
        secondLineText.setVisibility(showSecondText ? View.VISIBLE : View.GONE);
        // secondLayout is only hidden here, never shown, so a layout default of GONE stays GONE.
        if (!showSecondText) {
            secondLayout.setVisibility(View.GONE);
        }
        rightButton.setVisibility(showRightText ? View.VISIBLE : View.GONE);
        outsideFriendsIcon.setVisibility(showOuterIcon ? View.VISIBLE : View.GONE);
        thirdText.setVisibility(showThirdText ? View.VISIBLE : View.GONE);
        rightIcon.setVisibility(showRightIcon ? View.VISIBLE : View.GONE);
    }

    public void setRightButtonClickListener(View.OnClickListener clickListener) {
        rightButton.setOnClickListener(clickListener);
    }

    public void setLeftCheckClickListener(View.OnClickListener clickListener) {
        leftCheckIcon.setOnClickListener(clickListener);
    }

    public void setFirstLineTextSize(int unit, float size) {
        firstLineText.setTextSize(unit, size);
    }

    /**
     * 右侧图标点击事件
     */
    public void setRightIconClickListener(View.OnClickListener clickListener) {
        rightIcon.setOnClickListener(clickListener);
    }

    /**
     * 群文件所有人可点击事件
     */
    public void setFileOwnerClickListener(View.OnClickListener clickListener) {
        fileOwnerText.setOnClickListener(clickListener);
    }

    public void setFirstLineText(CharSequence text) {
        firstLineText.setText(text);
    }

    public void setSecondLineText(CharSequence text) {
        secondLineText.setText(text);
    }

    public void setRightButtonEnabled(boolean enabled) {
        rightButton.setEnabled(enabled);
    }

    public void setRightButtonClickable(boolean enabled) {
        rightButton.setClickable(enabled);
    }

    /**
     * Stores the state only as the tag. The image does not change; setLeftCheckImageRes sets it
     * separately.
     */
    public void setLeftCheckChecked(boolean checked) {
        leftCheckIcon.setTag(checked);
    }

    public void setManagerIconShown(boolean show) {
        setManagerIconVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setPartTimeVisible(boolean visible) {
        partTimeText.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * True shows the extended badge without touching the consumer label. False hides both the
     * badge and the label.
     */
    public void setGroupClassExtVisible(boolean isExt) {
        if (isExt) {
            groupClassIcon.setText(AppResources.StringIds.ext_group);
            groupClassIcon.setVisibility(View.VISIBLE);
            groupClassIcon.setBackgroundResource(AppResources.DrawableRes.bg_ext_group_icon);
        } else {
            groupClassIcon.setVisibility(View.GONE);
            groupClassConsumerText.setVisibility(View.GONE);
        }
    }

    /**
     * 设置第一行文字的右边的图标
     */
    public void setFirstLineDrawableRes(int resId) {
        if (firstLineText == null) {
            return;
        }
        // setCompoundDrawables draws nothing without bounds, so the bounds are set to the
        // drawable's minimum size. The gap of 8 is in pixels. Left, top and bottom drawables are
        // cleared at the same time.
        Drawable drawable = firstLineText.getContext().getResources().getDrawable(resId);
        int drawablePadding = 8;
        firstLineText.setCompoundDrawablePadding(drawablePadding);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        firstLineText.setCompoundDrawables(null, null, drawable, null);
    }

    /**
     * Changes the text and its container together. This is the only call that can show
     * secondLayout again after bindAttributes has hidden it.
     */
    public void setSecondLineVisibility(int visibility) {
        secondLineText.setVisibility(visibility);
        secondLayout.setVisibility(visibility);
    }

    public void setSecondLineDrawableRes(int resId) {
        Drawable drawable = secondLineText.getContext().getResources().getDrawable(resId);
        int drawablePadding = 8;
        secondLineText.setCompoundDrawablePadding(drawablePadding);
        // Caps width and height separately at 15dp converted by DensityUtils.dip2px. For example,
        // if 15dp is 30px, a 48x24 drawable is drawn at 30x24, which can change its proportions.
        drawable.setBounds(0, 0, Math.min(drawable.getMinimumWidth(), DensityUtils.dip2px(mContext, 15f)), Math.min(drawable.getMinimumHeight(), DensityUtils.dip2px(mContext, 15f)));
        secondLineText.setCompoundDrawables(null, null, drawable, null);
    }

    public void setAvatarImageRes(int resId) {
        avatarView.setImageResource(resId);
    }

    public void setAvatarLayoutVisibility(int visible) {
        avatarLayout.setVisibility(visible);
    }

    public void setAvatarVisibility(int visible) {
        avatarView.setVisibility(visible);
    }

    public void setRightButtonVisibility(int visible) {
        rightButton.setVisibility(visible);
    }

    public void setRightButtonTextColor(int color) {
        rightButton.setTextColor(color);
    }

    public void setRightButtonBackground(int resId) {
        rightButton.setBackgroundResource(resId);
    }

    public void setRightButtonBackgroundRes(int resId) {
        rightButton.setBackgroundResource(resId);
    }

    public void setThirdTextVisibility(int visibility) {
        thirdText.setVisibility(visibility);
    }

    /**
     * Empty text does nothing, and the label is only ever shown here, never hidden. A recycled row
     * needs setTimeVisibility to clear an old time.
     */
    public void setTime(String timeStr) {
        if (!StringUtils2.isEmpty(timeStr)) {
            if (timeText.getVisibility() == View.GONE) {
                timeText.setVisibility(View.VISIBLE);
            }
            timeText.setText(timeStr);
        }
    }

    public void setLeftCheckVisibility(int visibility) {
        leftCheckIcon.setVisibility(visibility);
    }

    public void setLeftCheckImageRes(int resId) {
        leftCheckIcon.setImageResource(resId);
    }

    public void setOutsideFriendsIconVisibility(int visibility) {
        outsideFriendsIcon.setVisibility(visibility);
    }

    public void setRightIconVisibility(int visibility) {
        rightIcon.setVisibility(visibility);
    }

    /**
     * Also makes the icon visible, unlike setRightIconImageResIfPresent, which only swaps the
     * image and checks for a missing view.
     */
    public void setRightIconImageRes(int resId) {
        rightIcon.setVisibility(View.VISIBLE);
        rightIcon.setImageResource(resId);
    }

    public void setRightArrowVisibility(int visibility) {
        rightArrow.setVisibility(visibility);
    }

    public void setRootBackgroundRes(int resId) {
        rootLayout.setBackgroundResource(resId);
    }

    public void setManagerIconVisibility(int visibility) {
        managerIconText.setVisibility(visibility);
    }

    /**
     * 群文件大小
     */
    public void setFileSizeVisibility(int visibility) {
        fileSizeText.setVisibility(visibility);
    }

    /**
     * 群文件创建时间
     */
    public void setCreateTimeMinVisibility(int visibility) {
        createTimeMinText.setVisibility(visibility);
    }

    /**
     * 群文件所有者
     */
    public void setFileOwnerVisibility(int visibility) {
        fileOwnerText.setVisibility(visibility);
    }

    public void setTopAvatarVisibility(int visibility) {
        if (topAvatarIcon == null) {
            return;
        }
        topAvatarIcon.setVisibility(visibility);
    }

    public void setRightIconImageResIfPresent(int resId) {
        if (rightIcon == null) {
            return;
        }
        rightIcon.setImageResource(resId);
    }

    /**
     * Turns null or empty input into an empty string, so the old title is always replaced.
     */
    public void setFirstLineTextOrEmpty(String firstLine) {
        if (StringUtils2.isEmpty(firstLine)) {
            firstLineText.setText("");
        } else {
            firstLineText.setText(firstLine);
        }
    }

    public void setSecondLineTextOrEmpty(String secondLine) {
        if (StringUtils2.isEmpty(secondLine)) {
            secondLineText.setText("");
        } else {
            secondLineText.setText(secondLine);
        }
    }

    /**
     * Loads a person's avatar with an empty default URL.
     */
    public void loadDefaultPeopleAvatar(String imageUrl) {
        loadPeopleAvatar(imageUrl, "");
    }

    /**
     * Loads with the app placeholder image as the fallback.
     */
    public void loadAppAvatar(String imageUrl) {
        ImageLoaderUtils.displayImageDefault(mContext, imageUrl, avatarView, AppResources.DrawableRes.app_img_app_normal);

    }

    // 无地址时显示圆形默认头像
    public void loadCircleAvatar(String imageUrl) {
        if (StringUtils2.isBlank(imageUrl)) {
            Glide.with(AppContextHolder.getApplication())
                    .load(AppResources.DrawableRes.common_img_people)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .crossFade(300)
                    .bitmapTransform(new CenterCrop(AppContextHolder.getApplication()), new CropCircleTransformation(AppContextHolder.getApplication()))
                    .into(avatarView);
        }
    }

    /**
     * Empty text is ignored, so the button keeps its previous label.
     */
    public void setRightButtonText(String text) {
        if (StringUtils2.isEmpty(text)) {
            return;
        }
        rightButton.setText(text);
    }

    /**
     * setFileSizeText, setCreateTimeMinText and setFileOwnerText all ignore empty text rather than
     * clearing the view.
     */
    public void setFileSizeText(String text) {
        if (!StringUtils2.isEmpty(text)) {
            fileSizeText.setText(text);
        }
    }

    public void setCreateTimeMinText(String text) {
        if (!StringUtils2.isEmpty(text)) {
            createTimeMinText.setText(text);
        }
    }

    public void setFileOwnerText(String text) {
        if (!StringUtils2.isEmpty(text)) {
            fileOwnerText.setText(text);
        }
    }

    /* The row's parts under the names the search, file and selector lists use. */

    public void setTitle(String title) {
        setFirstLineText(title);
    }

    public void setTitleText(String title) {
        setFirstLineText(title);
    }

    public void setName(String name) {
        setFirstLineText(name);
    }

    public void setHighlightTitle(CharSequence title) {
        setFirstLineText(title);
    }

    public void setHighlightName(CharSequence name) {
        setFirstLineText(name);
    }

    /**
     * Takes a ColorStateList, so the title color can follow the row's pressed and selected states.
     */
    public void setTitleColor(ColorStateList colors) {
        firstLineText.setTextColor(colors);
    }

    /** Hides the tags beside the name (manager, part-time job). */
    public void hideNameItem() {
        // Only the manager and part-time tags are hidden; the group badge and the external tag are
        // left as they are.
        managerIconText.setVisibility(View.GONE);
        partTimeText.setVisibility(View.GONE);
    }

    public void setSubtitle(String subtitle) {
        setSecondLineText(subtitle);
    }

    public void setSubTitleText(String subtitle) {
        setSecondLineText(subtitle);
    }

    public void setDescription(String description) {
        setSecondLineText(description);
    }

    public void setHighlightSubtitle(CharSequence subtitle) {
        setSecondLineText(subtitle);
    }

    public void setHighlightDescription(CharSequence description) {
        setSecondLineText(description);
    }

    public void setSubtitleVisibility(int visibility) {
        setSecondLineVisibility(visibility);
    }

    public void setDescriptionVisibility(int visibility) {
        setSecondLineVisibility(visibility);
    }

    public void setDepartmentVisibility(int visibility) {
        setSecondLineVisibility(visibility);
    }

    /**
     * Fills the subtitle from the group's draft or last message, via bindLastMessage.
     */
    public void setGroupSubtitle(Group group) {
        bindLastMessage(group);
    }

    public void setInfoVisibility(int visibility) {
        setThirdTextVisibility(visibility);
    }

    public void setGroup(Group group) {
        bindGroup(group);
    }

    public void setGroupClass(String groupClass, boolean isExt) {
        setGroupTypeTag(groupClass, isExt);
    }

    public void setAvatarUrl(String url) {
        loadDefaultPeopleAvatar(url);
    }

    /** The avatar, and the person's work status on the status line when there is one. */
    public void setAvatarWithStatus(String url, String workStatus) {
        loadDefaultPeopleAvatar(url);
        if (contactStatusRoot != null) {
            contactStatusRoot.setVisibility(TextUtils.isEmpty(workStatus) ? View.GONE : View.VISIBLE);
            // Set even when empty, so a hidden line never keeps an old status.
            contactStatusText.setText(workStatus);
        }
    }

    /**
     * Adds a size parameter to the person's photo URL through appendSpecParam, then loads it as a
     * circle into the given view, with the people image as the fallback.
     */
    public void loadPersonAvatar(ImageView view, com.dornemex.eas.eclite.model.PersonDetail person, int size) {
        ImageLoaderUtils.displayDefaultCircle(mContext, ImageLoaderUtils.appendSpecParam(person.photoUrl, size),
                view, AppResources.DrawableRes.common_img_people);
    }

    /** The person's name goes with the avatar, for accessibility. */
    public void setAvatarName(String name) {
        avatarView.setContentDescription(name);
    }

    /**
     * Glide.clear cancels any pending load for the view first, so a late result cannot replace the
     * placeholder. The content description is cleared as well.
     */
    public void clearAvatar(ImageView view) {
        Glide.clear(view);
        view.setImageResource(AppResources.DrawableRes.common_img_people);
        view.setContentDescription(null);
    }

    public void setIcon(int resId) {
        setAvatarImageRes(resId);
    }

    public void setIconRes(int resId) {
        setAvatarImageRes(resId);
    }

    public void setIconResId(int resId) {
        setAvatarImageRes(resId);
    }

    public void setIconResource(int resId) {
        setAvatarImageRes(resId);
    }

    public void loadIconUrl(String url, int defaultResId) {
        ImageLoaderUtils.displayImageWithDefault(mContext, url, avatarView, defaultResId);
    }

    public void setCheckIcon(int resId) {
        setLeftCheckImageRes(resId);
    }

    public void setCheckBoxResource(int resId) {
        setLeftCheckImageRes(resId);
    }

    public void setCheckBoxImage(int resId) {
        setLeftCheckImageRes(resId);
    }

    /**
     * Like setLeftCheckChecked, this changes only the tag, not the image shown.
     */
    public void setCheckBoxChecked(boolean checked) {
        setLeftCheckChecked(checked);
    }

    public void setCheckVisibility(int visibility) {
        setLeftCheckVisibility(visibility);
    }

    public void setCheckIconVisibility(int visibility) {
        setLeftCheckVisibility(visibility);
    }

    public void setCheckBoxVisibility(int visibility) {
        setLeftCheckVisibility(visibility);
    }

    public void setCheckboxVisibility(int visibility) {
        setLeftCheckVisibility(visibility);
    }

    public void setCheckClickListener(View.OnClickListener listener) {
        setLeftCheckClickListener(listener);
    }

    public void setCheckBoxClickListener(View.OnClickListener listener) {
        setLeftCheckClickListener(listener);
    }

    public void setArrowVisibility(int visibility) {
        setRightArrowVisibility(visibility);
    }

    public void setRightViewVisibility(int visibility) {
        setRightArrowVisibility(visibility);
    }

    public void setExternalTagVisible(boolean visible) {
        setOutsideFriendsIconVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setExtPersonTagVisibility(int visibility) {
        setOutsideFriendsIconVisibility(visibility);
    }

    /** The free-call and send-message area on the right. */
    public void setExtraViewVisibility(int visibility) {
        // Toggles the outer right-side operation layout, not freeCallAndSendMsgRoot itself.
        rightOperateView.setVisibility(visibility);
    }

    /** The "more" button of a file row is the clickable right icon. */
    public void setMoreIcon(int resId) {
        // Swaps the image only and leaves visibility alone; use setMoreVisibility to show the
        // icon.
        setRightIconImageResIfPresent(resId);
    }

    public void setMoreVisibility(int visibility) {
        setRightIconVisibility(visibility);
    }

    /**
     * Returns the raw visibility, INVISIBLE included, unlike getLeftCheckVisibility.
     */
    public int getMoreVisibility() {
        return getRightIconVisibility();
    }

    public void setMoreClickListener(View.OnClickListener listener) {
        setRightIconClickListener(listener);
    }

    public void setSizeText(String text) {
        setFileSizeText(text);
    }

    public void setSizeVisibility(int visibility) {
        setFileSizeVisibility(visibility);
    }

    public void setDateText(String text) {
        setCreateTimeMinText(text);
    }

    /**
     * Goes through setTime, so empty text is ignored and the label is never hidden here.
     */
    public void setTimeText(String text) {
        setTime(text);
    }

    public void setTimeVisibility(int visibility) {
        timeText.setVisibility(visibility);
    }

    /**
     * Writes the text directly, so empty or null clears the owner, unlike setFileOwnerText.
     */
    public void setOwnerText(String text) {
        fileOwnerText.setText(text);
    }

    public void setOwnerVisibility(int visibility) {
        setFileOwnerVisibility(visibility);
    }

    /** The right button sends a message in search results and applies in CRM lists. */
    public void setSendButtonVisibility(int visibility) {
        setRightButtonVisibility(visibility);
    }

    public void setSendButtonBackground(int resId) {
        setRightButtonBackgroundRes(resId);
    }

    public void setSendButtonClickListener(View.OnClickListener listener) {
        setRightButtonClickListener(listener);
    }

    public void setActionButtonVisibility(int visibility) {
        setRightButtonVisibility(visibility);
    }

    public void setActionButtonText(String text) {
        setRightButtonText(text);
    }

    public void setActionButtonEnabled(boolean enabled) {
        setRightButtonEnabled(enabled);
    }

    public void setActionButtonClickable(boolean clickable) {
        setRightButtonClickable(clickable);
    }

    public void setActionButtonTextColor(int color) {
        setRightButtonTextColor(color);
    }

    public void setActionButtonBackground(int resId) {
        setRightButtonBackground(resId);
    }

    public void setActionButtonClickListener(View.OnClickListener listener) {
        setRightButtonClickListener(listener);
    }

    public LinearLayout getRemoveView() {
        return contactPersonDeleteButton;
    }

    /** Clears what a recycled search row may still show from its previous item. */
    public void reset() {
        setFirstLineText("");
        setSecondLineText("");
        setSecondLineVisibility(View.VISIBLE);
        setLeftCheckVisibility(View.GONE);
        setOutsideFriendsIconVisibility(View.GONE);
        // Both group badge views are hidden, since setGroupTypeTag only shows them for matching
        // types.
        groupClassIcon.setVisibility(View.GONE);
        groupClassConsumerText.setVisibility(View.GONE);
        relationBottomIcon.setVisibility(View.GONE);
        // The status line exists only in some layouts.
        if (contactStatusRoot != null) {
            contactStatusRoot.setVisibility(View.GONE);
        }
    }
}
