/*
 * A Toolbar subclass that inflates a fixed title-bar layout into itself and drives its child
 * views. Those views include the left, right, second-right and pop-up buttons, the centre and chat
 * titles, a fetching indicator, and the admin, invite and special-attention controls. Both
 * constructors inflate the layout before initViews, which caches the children in fields, so most
 * later methods work on those cached references and expect each id to exist in the layout. The
 * background-and-style methods choose a light or dark button scheme, tint the status bar when the
 * context is an Activity, and record the choice in lightStyle. The background drawable and its
 * alpha are kept in mDrawable and mAlpha, so an alpha set earlier carries over to a drawable set
 * later.
 */
package com.melvenix.android.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.airbnb.lottie.LottieAnimationView;
import com.melvenix.android.dailog.PopMenuDialog;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.ui.StatusBarUtils;
import com.melvenix.android.util.DensityUtils;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.galvonex.contact.status.domain.StatusInfo;
import com.galvonex.framework.ui.R;

import q.rorbin.badgeview.Badge;
import q.rorbin.badgeview.QBadgeView;

/**
 * 功能：自定义标题栏
 */
public class TitleBar extends Toolbar {

    private LinearLayout rootLayout;
    private RelativeLayout contentLayout;
    private TextView titleText;
    private TextView btnLeft, btnRight;
    private TextView btnRightRegister, btnRightSwitch;
    private TextView btnRightTwo;
    private TextView btnPopup;
    private TextView btnAdmin;//群管理
    private TextView btnClose;
    private TextView groupName;
    private View fetchLayout;

    private View chatTitleLayout;
    private TextView extIcon;
    private TextView appStoreBtn;// 应用商店

    private View announcement;
    private ImageView announcementPic;
    private ImageView redCircle;

    //待处理
    private View todoTitleLayout;
    private TextView todoTitle;

    /**
     * Built once in initViews with wrap-content size; callers reach it through getPopUpWindow and
     * setPopUpDismissListener.
     */
    private PopMenuDialog popUpWindow;//标题点击的弹出菜单

    /**
     * Null until setTitleIcon looks the image view up; setImageViewVisibility does nothing while
     * it is null.
     */
    private ImageView titleImage;
    private Context context;

    private LinearLayout rightAdminLayout;

    private TextView userAdminTip;
    /**
     * Created lazily by setTopRightBadge and then reused; hideTopRightBadge is a no-op until that
     * first call.
     */
    private Badge topRightBadge;

    private TextView btnInviteColleague, btnInviteExtfriend;
    private LinearLayout commonInviteLayout;

    private ImageView titleRightImage;

    private View titleDivideLine;
    private View titleCenterLayout, leftAvatar;

    /**
     * Background of rootLayout as set through setActionBarBackgroundDrawable; setActionBarAlpha
     * returns early while this is null.
     */
    private Drawable mDrawable;
    /**
     * Last alpha applied, 0xFF (opaque) until changed; when it is anything other than 255,
     * setActionBarBackgroundDrawable re-applies it to a newly set drawable.
     */
    private int mAlpha = 0xFF;

    /**
     * True after setBtnStyleLight and false after either setBtnStyleDark overload, so it reflects
     * the most recent scheme applied.
     */
    public boolean lightStyle = false;
    private TextView sendBtn;

    private LinearLayout specialAttentionLayout;
    private TextView specialAttentionText;
    private ImageView specialAttentionIcon;

    /**
     * The status views below replace chatGroupNameNormal when updateStatusInfo has a status to
     * show; setChatTopTitle(Group) swaps them back.
     */
    private LinearLayout chatGroupNameNormal;
    private LinearLayout statusGroupTopRoot;
    private LinearLayout statusGroupTopStatus;
    private TextView statusGroupTopName;
    private ImageView statusGroupTopIcon;
    private TextView statusGroupTopContent;

    /**
     * Layout-inflated constructor: the title-bar layout is inflated into this Toolbar first,
     * because initViews finds its children by id and would get nulls before inflation. The
     * relative content insets are set to zero so the inflated layout is not pushed in from the
     * Toolbar's default start inset.
     */
    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.act_titlebar, this);
        setContentInsetsRelative(0, 0);
        initViews();
    }

    /**
     * Code-created constructor: gives the bar match-parent width and wrap-content height. Unlike
     * the attribute constructor, it leaves the Toolbar content insets as they are.
     */
    public TitleBar(Context context) {
        super(context);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.act_titlebar, this);
        setLayoutParams(new Toolbar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        initViews();
    }

    /**
     * Looks each child up once and stores it; the casts throw ClassCastException if a layout id
     * belongs to a view of another type. It also builds the pop-up menu and, for an Activity
     * context, sets the status bar to the bg1 colour with the light flag on.
     */
    private void initViews() {
        rootLayout = (LinearLayout) findViewById(R.id.titlebar_root_ll);
        contentLayout = (RelativeLayout) findViewById(R.id.titlebar_content_rl);
        btnClose = (TextView) findViewById(R.id.btn_close);
        btnLeft = (TextView) findViewById(R.id.btn_left);
        btnRight = (TextView) findViewById(R.id.btn_right);
        btnRightRegister = (TextView) findViewById(R.id.btn_right_register);
        btnRightSwitch = (TextView) findViewById(R.id.btn_right_switch);
        btnRightTwo = (TextView) findViewById(R.id.btn_right_two);
        announcement = findViewById(R.id.announcement);
        announcementPic = (ImageView) findViewById(R.id.announcement_pic);
        btnPopup = (TextView) findViewById(R.id.btn_popup);
        btnAdmin = (TextView) findViewById(R.id.btn_admin);
        rightAdminLayout = (LinearLayout) findViewById(R.id.ll_btn_admin);

        specialAttentionLayout = (LinearLayout) findViewById(R.id.special_attention);
        specialAttentionIcon = (ImageView) findViewById(R.id.special_attention_icon);
        specialAttentionText = (TextView) findViewById(R.id.special_attention_text);

        userAdminTip = (TextView) findViewById(R.id.tv_useradmin_tip);
        // Both start hidden; callers reveal them through setUserAdminTipStatus and
        // setRightAdminBtnStatus.
        userAdminTip.setVisibility(View.GONE);
        rightAdminLayout.setVisibility(View.GONE);
        titleText = (TextView) findViewById(R.id.tv_title);
        titleRightImage = (ImageView) findViewById(R.id.im_title_right);

        titleCenterLayout = findViewById(R.id.titlebar_rl_center);
        todoTitle = (TextView) findViewById(R.id.todo_title);
        groupName = (TextView) findViewById(R.id.groupName);
        fetchLayout = findViewById(R.id.fetchLayout);

        chatTitleLayout = findViewById(R.id.chat_title_layout);
        extIcon = (TextView) findViewById(R.id.ext_icon);
        appStoreBtn = (TextView) findViewById(R.id.tv_app_store_btn);

        todoTitleLayout = findViewById(R.id.todo_title_layout);

        commonInviteLayout = (LinearLayout) findViewById(R.id.ll_commoninvite_title);
        btnInviteColleague = (TextView) findViewById(R.id.btn_commoninvite_colleague);
        btnInviteExtfriend = (TextView) findViewById(R.id.btn_commoninvite_extfriend);

        titleDivideLine = findViewById(R.id.title_divideline);
        sendBtn = (TextView) findViewById(R.id.sendBtn);
        redCircle = (ImageView) findViewById(R.id.red_circle);

        chatGroupNameNormal = findViewById(R.id.chat_groupname_normal);
        statusGroupTopRoot = findViewById(R.id.status_chat_grouptop_ll_root);
        statusGroupTopStatus = findViewById(R.id.status_chat_grouptop_ll_status);
        statusGroupTopName = findViewById(R.id.status_chat_grouptop_tv_name);
        statusGroupTopIcon = findViewById(R.id.status_chat_grouptop_iv_icon);
        statusGroupTopContent = findViewById(R.id.status_chat_grouptop_tv_content);
        popUpWindow = new PopMenuDialog(context, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                R.style.yzj_titlebar_pop_anim);
        // Only an Activity owns a window whose status bar can be tinted; any other context skips
        // this step.
        if (context instanceof Activity) {
            StatusBarUtils.setStatusBarColorResWithLight((Activity) context, R.color.bg1, true);
        }
        leftAvatar = findViewById(R.id.rl_fellow_avatar);
    }

    /**
     * Puts the drawable on the left of the text and removes any other compound drawables. Bounds
     * are set from the minimum size because setCompoundDrawables, unlike the intrinsic-bounds
     * variant, needs bounds already set to draw anything. A null view returns without change.
     */
    private void setLeftDrawable(TextView view, int res) {
        if (view == null) return;
        Drawable img_on = view.getContext().getResources().getDrawable(res);
        img_on.setBounds(0, 0, img_on.getMinimumWidth(), img_on.getMinimumHeight());
        view.setCompoundDrawables(img_on, null, null, null);
    }

    /**
     * Same as setLeftDrawable but on the right side, with a 4dp gap between text and icon
     * converted to pixels by DensityUtils.dip2px.
     */
    private void setRightDrawable(TextView view, int res) {
        if (view == null) return;
        Drawable img_on = view.getContext().getResources().getDrawable(res);
        view.setCompoundDrawablePadding(DensityUtils.dip2px(context, 4f));
        img_on.setBounds(0, 0, img_on.getMinimumWidth(), img_on.getMinimumHeight());
        view.setCompoundDrawables(null, null, img_on, null);
    }

    /**
     * Shows the status header only when info exists and has a non-empty emoji; otherwise the
     * normal group-name row stays as it is. The name comes from the group when there is one, else
     * from personDetail, which setGroupStatus guarantees is non-null. A positive imgRes shows the
     * icon and status row. Without it, a blank status hides the status row and returns before the
     * content text is touched. For example, imgRes null and status "" leaves the previous content
     * text in place but hidden.
     */
    private void updateStatusInfo(Group group, PersonDetail personDetail, StatusInfo info, Integer imgRes) {
        if (info == null) {
            return;
        }
        if (TextUtils.isEmpty(info.getEmoji())) {
            return;
        }
        chatGroupNameNormal.setVisibility(View.GONE);
        if (group != null) {
            statusGroupTopName.setText(group.groupName);
        } else {
            // An empty person name keeps whatever name text the header already had.
            if (!TextUtils.isEmpty(personDetail.name)) {
                statusGroupTopName.setText(personDetail.name);
            }
        }
        statusGroupTopRoot.setVisibility(View.VISIBLE);
        if (imgRes != null && imgRes > 0) {
            statusGroupTopStatus.setVisibility(View.VISIBLE);
            statusGroupTopIcon.setVisibility(View.VISIBLE);
            statusGroupTopIcon.setBackgroundResource(imgRes);
        } else {
            if (StringUtils2.isBlank(info.getStatus())) {
                statusGroupTopStatus.setVisibility(View.GONE);
                return;
            }
            statusGroupTopStatus.setVisibility(View.VISIBLE);
            statusGroupTopIcon.setVisibility(View.GONE);
        }

        // Reached both when an icon was shown and when a non-blank status exists without an icon.
        statusGroupTopContent.setText(info.getStatus());
    }

    private void clearDrawables(TextView view) {
        view.setCompoundDrawables(null, null, null, null);
    }

    /**
     * Touches titleImage only after setTitleIcon has found it, and skips setVisibility when the
     * view is already in the wanted state.
     */
    private void setImageViewVisibility(int visible) {
        if (titleImage != null && titleImage.getVisibility() != visible) {
            titleImage.setVisibility(visible);
        }
    }


    /**
     * Root height becomes the content height plus the status bar height, so the content keeps its
     * full height below the top padding setFullScreenBar adds. Example: content 48px, status bar
     * 24px gives a root of 72px. The content height is added as a plain number, so this relies on
     * contentLayout holding an exact pixel height.
     */
    private void adjustTitleBarHeight(int status_bar_height) {
        ViewGroup.LayoutParams tlvp = contentLayout.getLayoutParams();
        ViewGroup.LayoutParams mlvp = rootLayout.getLayoutParams();
        mlvp.height = tlvp.height + status_bar_height;
        rootLayout.setLayoutParams(mlvp);
    }

    /**
     * Reads the platform dimension named status_bar_height from the android package. getIdentifier
     * returns 0 when no such resource exists, and then 0 is returned so callers add no padding.
     */
    private int getStatusBarHeight(Activity activity) {
        int result = 0;
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");

        if (id > 0) {
            result = activity.getResources().getDimensionPixelSize(id);
        }
        return result;
    }

    /**
     * Looks up iv_image on each call and stores it in titleImage, which is what lets the title
     * show and hide calls manage it. A non-empty picPath wins and is loaded through
     * ImageLoaderUtils; otherwise the res drawable is used. A null listener keeps any listener set
     * earlier.
     */
    public void setTitleIcon(int res, String picPath, View.OnClickListener listener) {
        titleImage = (ImageView) findViewById(R.id.iv_image);
        if (titleImage != null) {
            titleImage.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(picPath)) {
                ImageLoaderUtils.displayImageWithDefault(context, picPath, titleImage, 0);
            } else {
                titleImage.setImageResource(res);
            }
            if (listener != null) titleImage.setOnClickListener(listener);
        }
    }

    /**
     * Animates from angles[1] to angles[0], pivoting at 40% of the view's width and 50% of its
     * height. Tracing rotateTo 45: with reverse false the array is {0, 45} and the view turns
     * 45→0; with reverse true the array becomes {45, 0} and it turns 0→45. fillAfter holds the end
     * angle after the 150ms run.
     */
    public void rotateView(final View view, boolean reverse, float rotateTo) {
        float[] angles = {0, rotateTo};
        // 顺时针旋转(relative to itself)
        if (reverse) {
            // Swapping the pair is the only thing that changes direction, since both constructor
            // calls below take angles[1] as start and angles[0] as end.
            angles = new float[]{angles[1], angles[0]};
        }
        RotateAnimation animation;
        if (reverse) {
            animation = new RotateAnimation(angles[1], angles[0], Animation.RELATIVE_TO_SELF, 0.4f, Animation.RELATIVE_TO_SELF, 0.5f);
        } else {
            animation = new RotateAnimation(angles[1], angles[0], Animation.RELATIVE_TO_SELF, 0.4f, Animation.RELATIVE_TO_SELF, 0.5f);
        }
        animation.setDuration(150);
        animation.setFillAfter(true);
        // The view is disabled while it turns and re-enabled at the end, so repeated taps cannot
        // start overlapping rotations.
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                view.setEnabled(false);

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setEnabled(true);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

        });
        view.startAnimation(animation);
    }

    /**
     * Only acts when there is no group or the group's type is Group.SINGLE_GROUP, and only with a
     * non-null personDetail. That second check also protects updateStatusInfo, which reads
     * personDetail.name when group is null.
     */
    public void setGroupStatus(Group group, PersonDetail personDetail, StatusInfo info, Integer imgRes) {
        if (group != null) {
            if (group.groupType != Group.SINGLE_GROUP) {
                return;
            }
        }

        if (personDetail == null) {
            return;
        }

        updateStatusInfo(group, personDetail, info, imgRes);

    }

    /**
     * 清空右侧按钮
     */
    public void clearRightButtons() {
        // Empties icon and text on both right buttons; their visibility and click listeners stay
        // as they were.
        btnRight.setCompoundDrawables(null, null, null, null);
        btnRight.setText("");
        btnRightTwo.setCompoundDrawables(null, null, null, null);
        btnRightTwo.setText("");
    }

    // 隐藏右上角badge
    public void hideTopRightBadge() {
        if (topRightBadge != null) {
            topRightBadge.hide(false);
        }
    }

    /**
     * 隐藏标题
     */
    public void hideTopTitle() {
        // Also hides the title image if setTitleIcon has set one; setTopTitle(String) shows both
        // again.
        titleText.setVisibility(View.GONE);
        setImageViewVisibility(View.GONE);
    }

    /**
     * 是否已经特别关注了
     */
    public boolean isAttentionPaid() {
        // Compares the displayed text with the paid-attention string, so it returns true once
        // setTopSpecialAttentionButton(2) has set that text.
        return android.text.TextUtils.equals(ResourceUtils.getString2(R.string.titlebar_btn_attention_paid_text), specialAttentionText.getText().toString());
    }

    // 点击筛选按钮, 箭头0-180
    public void rotateFilterArrowOpen() {
        // Looks the arrow up on each call and turns it 0→180 about its centre over 300ms.
        // fillAfter keeps it flipped until rotateFilterArrowClose turns it 180→0.
        final View view = (ImageView) findViewById(R.id.msg_filter_arrow);

        RotateAnimation animation = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        view.setAnimation(animation);
        animation.setDuration(300);
        animation.setFillAfter(true);
        view.startAnimation(animation);
    }

    // 点击筛选按钮, 箭头180-0
    public void rotateFilterArrowClose() {
        final View view = (ImageView) findViewById(R.id.msg_filter_arrow);

        RotateAnimation animation = new RotateAnimation(180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        view.setAnimation(animation);
        animation.setDuration(300);
        animation.setFillAfter(true);
        view.startAnimation(animation);
    }

    /**
     * Tracks setFetchingMode: VISIBLE makes this true, GONE makes it false.
     */
    public boolean isFetchingVisible() {
        return fetchLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Through rotateView's tracing, reverse false turns the view 45→0 and reverse true turns it
     * 0→45.
     */
    public void rotateViewBy45(View view, boolean reverse) {
        rotateView(view, reverse, 45);
    }

    /** Right button as an icon with an optional text, and what a tap on it does. */
    public void setRightIconBtn(int res, String text, OnClickListener listener) {
        // Passing VISIBLE to setRightBtnStatus avoids its INVISIBLE branch, so the left button is
        // not copied over the icon set next.
        setRightBtnStatus(View.VISIBLE);
        setRightBtnIconAndText(res, text);
        setTopRightClickListener(listener);
    }

    /** Message sync stopped: the title stops showing that messages are being fetched. */
    public void onSyncNotActive() {
        // setFetchingMode with GONE brings the chat title back and cancels the loading animation.
        setFetchingMode(View.GONE, false);
    }

    public void setTitleRightImageVisible(boolean visible) {
        titleRightImage.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Both branches look up the same arrow view; it must exist in the layout or setVisibility
     * throws.
     */
    public void setFilterArrowVisible(boolean visible) {
        View view;
        if (visible) {
            view = findViewById(R.id.msg_filter_arrow);
            view.setVisibility(View.VISIBLE);
        } else {
            view = findViewById(R.id.msg_filter_arrow);
            view.setVisibility(View.GONE);
        }
    }

    public TextView getAppStoreBtn() {
        return appStoreBtn;
    }

    public View getAttentionView() {
        return specialAttentionLayout;
    }

    public TextView getBtnPopUp() {
        return btnPopup;
    }

    public TextView getBtnRightRegister() {
        return btnRightRegister;
    }

    public TextView getBtnRightSwitch() {
        return btnRightSwitch;
    }

    public TextView getBtn_close() {
        return btnClose;
    }

    /**
     * Looked up by id on each call instead of being cached in initViews.
     */
    public View getCenterLayout() {
        return findViewById(R.id.center_text_layout);
    }

    public View getChatTitle() {
        return chatTitleLayout;
    }

    public TextView getInviteColleagueBtn() {
        return btnInviteColleague;
    }

    public TextView getInviteExtfriendBtn() {
        return btnInviteExtfriend;
    }

    public View getLeftAvatar() {
        return leftAvatar;
    }

    /**
     * Returns the same view as getBtnPopUp, typed as View instead of TextView.
     */
    public View getPopUpBtn() {
        return btnPopup;
    }

    public PopMenuDialog getPopUpWindow() {
        return popUpWindow;
    }

    public TextView getRightAdmin() {
        return btnAdmin;
    }

    public View getRightAdminLayout() {
        return rightAdminLayout;
    }

    public TextView getRightBtnIconTwo() {
        return btnRightTwo;
    }

    public TextView getSendBtn() {
        return sendBtn;
    }

    public View getTopLeftBtn() {
        return btnLeft;
    }

    public TextView getTopRightBtn() {
        return btnRight;
    }

    /**
     * 获取标题栏的标题文字
     */
    public String getTopTitle() {
        // Trimmed, and an empty string when no title has been set.
        return titleText.getText().toString().trim();
    }

    public TextView getTopTitleView() {
        return titleText;
    }

    /**
     * Ignored until a background drawable exists; when applied, the value is also remembered in
     * mAlpha for the next drawable. Drawable alpha runs from 0 (transparent) to 255 (opaque).
     */
    public void setActionBarAlpha(int alpha) {
        if (this.mDrawable == null) {
            return;
        }
        this.mDrawable.setAlpha(alpha);
        this.mAlpha = alpha;
    }

    /**
     * Mutates by default, so changing the alpha does not change other users of the same drawable
     * resource, which share state until mutated.
     */
    public void setActionBarBackgroundDrawable(Drawable d) {
        setActionBarBackgroundDrawable(d, true);
    }

    /**
     * A null d throws. API 16 and later use setBackground, older versions the deprecated
     * setBackgroundDrawable. If mAlpha is still 255, on API 19 and later the drawable's own alpha
     * is adopted, since getAlpha exists only from that level. Otherwise the remembered alpha is
     * pushed onto the new drawable. Example: setActionBarAlpha(128) on one drawable, then a new
     * drawable, and the new one shows at 128.
     */
    public void setActionBarBackgroundDrawable(Drawable d, boolean isMutate) {
        if (isMutate) {
            this.mDrawable = d.mutate();
        } else {
            this.mDrawable = d;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            this.rootLayout.setBackground(this.mDrawable);
        } else {
            this.rootLayout.setBackgroundDrawable(this.mDrawable);
        }
        if (this.mAlpha == 255) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                this.mAlpha = this.mDrawable.getAlpha();
            }
        } else {
            setActionBarAlpha(this.mAlpha);
        }
    }

    /**
     * API 21 and later resolve the drawable against the context's theme; older versions use the
     * unthemed lookup. Both paths mutate through the one-argument setter.
     */
    public void setActionBarBackgroundDrawableId(int id) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setActionBarBackgroundDrawable(context.getResources().getDrawable(id, context.getTheme()));
        } else {
            setActionBarBackgroundDrawable(context.getResources().getDrawable(id));
        }
    }

    public void setAnnouncementBackgroup(int imageIconId) {
        announcementPic.setBackgroundResource(imageIconId);
    }

    public void setAnnouncementListener(View.OnClickListener listener) {
        this.announcement.setOnClickListener(listener);
    }

    //标题公告如果需要显示，需要在使用方手动调用
    public void setAnnouncementVisibility(int visibility) {
        this.announcement.setVisibility(visibility);
    }

    /**
     * The topMargin argument is written into the left margin; the other three margins keep their
     * current values. The arrow's params must be RelativeLayout params or the cast throws.
     */
    public void setArrow(int res, int topMargin) {
        ImageView arrowView = (ImageView) findViewById(R.id.msg_filter_arrow);
        RelativeLayout.LayoutParams ps = (RelativeLayout.LayoutParams) arrowView.getLayoutParams();
        ps.setMargins(topMargin, ps.topMargin, ps.rightMargin, ps.bottomMargin);
        arrowView.setImageResource(res);
    }

    public void setBtnClose(int visibility) {
        btnClose.setVisibility(visibility);
    }

    /**
     * Sets the flag and passes false as whiteAttenion to the four-argument form.
     */
    public void setBtnStyleDark(boolean isLeftVisible) {
        lightStyle = false;
        setBtnStyleDark(isLeftVisible, false);
    }

    /**
     * Replaces the left icon only when isLeftVisible, keeping the current left text. It then
     * applies the dark text styles to the left, right and pop-up buttons and the title.
     */
    public void setBtnStyleDark(boolean isLeftVisible, boolean whiteAttenion) {
        lightStyle = false;
        if (isLeftVisible) {
            setLeftBtnIconAndText(R.drawable.selector_nav_btn_back_dark, btnLeft.getText().toString());
        }
        btnLeft.setTextAppearance(getContext(), R.style.YzjTitleBarBtnStyle);
        btnRight.setTextAppearance(getContext(), R.style.YzjTitleBarBtnStyle);
        btnPopup.setTextAppearance(getContext(), R.style.YzjTitleBarBtnStyle);
        titleText.setTextAppearance(getContext(), R.style.YzjTitleBarTitleStyle);
    }

    /**
     * Same steps as the dark style with the light back icon and light text style, which is applied
     * to the title as well. It also hides the divider line.
     */
    public void setBtnStyleLight(boolean isLeftVisible) {
        lightStyle = true;
        if (isLeftVisible) {
            setLeftBtnIconAndText(R.drawable.selector_nav_btn_back_light, btnLeft.getText().toString());
        }
        btnLeft.setTextAppearance(getContext(), R.style.YzjTitleBarBtnStyle_Light);
        btnRight.setTextAppearance(getContext(), R.style.YzjTitleBarBtnStyle_Light);
        btnPopup.setTextAppearance(getContext(), R.style.YzjTitleBarBtnStyle_Light);
        titleText.setTextAppearance(getContext(), R.style.YzjTitleBarBtnStyle_Light);

        titleDivideLine.setVisibility(View.GONE);
    }

    /**
     * Null group returns with no change. The dept, entire and space classes are checked before
     * isExtGroup, so those tags win even for an external group. A multi-group with a participant
     * list shows the count plus one, so 4 ids gives "Name(5)". An empty name keeps the earlier
     * text. It ends by showing the normal name row and hiding the status header, so call
     * setGroupStatus afterwards to show a status.
     */
    public void setChatTopTitle(Group group) {
        if (group == null) {
            return;
        }
        titleText.setVisibility(View.GONE);
        if (TextUtils.equals(group.groupClass, "dept")) {//588部门群
            extIcon.setText(R.string.ext_588);
            extIcon.setVisibility(View.VISIBLE);
            extIcon.setBackgroundResource(R.drawable.bg_dept_group_icon);
        } else if (TextUtils.equals(group.groupClass, "entire")) {//588全体群
            extIcon.setText(R.string.ext_588_1);
            extIcon.setVisibility(View.VISIBLE);
            extIcon.setBackgroundResource(R.drawable.bg_dept_group_icon);
        } else if (TextUtils.equals(group.groupClass, "space")) {
            extIcon.setText(R.string.ext_588_2);
            extIcon.setVisibility(View.VISIBLE);
            extIcon.setBackgroundResource(R.drawable.bg_linkspace_group_icon);
        } else if (group.isExtGroup()) {//外部群
            extIcon.setText(R.string.ext_group);
            extIcon.setVisibility(View.VISIBLE);
            extIcon.setBackgroundResource(R.drawable.bg_ext_group_icon);
        } else {
            extIcon.setVisibility(View.GONE);
        }

        String newGroupName = null;
        if (!StringUtils2.isEmpty(group.groupName)) {
            newGroupName = group.groupName;
            if (group.groupType == Group.MULTI_GROUP && group.paticipantIds != null) {
                newGroupName = group.groupName + "(" + (group.paticipantIds.size() + 1) + ")";
            }
        }

        if (!TextUtils.isEmpty(newGroupName)) {
            groupName.setText(newGroupName);
        }
        groupName.requestLayout();
        if (!TextUtils.isEmpty(newGroupName)) {
            groupName.setText(newGroupName);
        }
        chatGroupNameNormal.setVisibility(View.VISIBLE);
        statusGroupTopRoot.setVisibility(View.GONE);
    }

    /**
     * personDetail must be non-null. Only the visibility of extIcon changes here; its text and
     * background stay whatever was set on it last.
     */
    public void setChatTopTitle(PersonDetail personDetail, View.OnClickListener lis) {
        titleText.setVisibility(View.GONE);

        groupName.setText(personDetail.name);
        extIcon.setVisibility(personDetail.isExtPerson() ? View.VISIBLE : View.GONE);
    }

    public void setCommmonInviteTitleVisible(int visibility) {
        commonInviteLayout.setVisibility(visibility);
    }

    /**
     * 设置 获取中模式
     */
    public void setFetchingMode(int value, boolean showProgress) {
        // VISIBLE swaps the chat title for the fetch layout and plays the Lottie loading
        // animation, and GONE reverses both. Any other value, such as INVISIBLE, changes nothing;
        // showProgress does not affect the result.
        if (value == View.VISIBLE) {
            fetchLayout.setVisibility(View.VISIBLE);
            chatTitleLayout.setVisibility(View.GONE);
            ((LottieAnimationView) fetchLayout.findViewById(R.id.fetch_loading)).playAnimation();
        } else if (value == View.GONE) {
            fetchLayout.setVisibility(View.GONE);
            chatTitleLayout.setVisibility(View.VISIBLE);
            ((LottieAnimationView) fetchLayout.findViewById(R.id.fetch_loading)).cancelAnimation();
        }
    }

    /**
     * Runs only on API 23 and later. It adds LAYOUT_FULLSCREEN so content draws under the status
     * bar, then grows the root and pads its top by the status bar height. The height is computed
     * from contentLayout each time, so a repeated call gives the same result.
     */
    public void setFullScreenBar(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int flags = activity.getWindow().getDecorView().getSystemUiVisibility();
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            activity.getWindow().getDecorView().setSystemUiVisibility(flags);
            int status_bar_height = getStatusBarHeight(activity);
            adjustTitleBarHeight(status_bar_height);
            rootLayout.setPadding(0, status_bar_height, 0, 0);
        }
    }

    /**
     * Applied to both name views so the icon shows whether the normal row or the status header is
     * visible.
     */
    public void setGroupNameRightDrawable(int res) {
        setRightDrawable(groupName, res);
        setRightDrawable(statusGroupTopName, res);
    }

    public void setLeftBtnEnable(boolean enable) {
        btnLeft.setEnabled(enable);
    }

    /**
     * Clears the text so only the icon shows; the icon goes on the left with bounds set for
     * setCompoundDrawables.
     */
    public void setLeftBtnIcon(int res) {
        Drawable drable = getResources().getDrawable(res);
        drable.setBounds(0, 0, drable.getMinimumWidth(), drable.getMinimumHeight());
        btnLeft.setCompoundDrawables(drable, null, null, null);
        btnLeft.setText("");
    }

    public void setLeftBtnIconAndText(int res, String text) {
        Drawable drable = getResources().getDrawable(res);
        drable.setBounds(0, 0, drable.getMinimumWidth(), drable.getMinimumHeight());
        btnLeft.setCompoundDrawables(drable, null, null, null);
        btnLeft.setText(text);
    }

    public void setLeftBtnStatus(int visibility) {
        btnLeft.setVisibility(visibility);
    }

    /**
     * Removes any icon first, so the button shows text only.
     */
    public void setLeftBtnText(int textRes) {
        btnLeft.setCompoundDrawables(null, null, null, null);
        btnLeft.setText(textRes);
    }

    public void setLeftBtnText(String text) {
        btnLeft.setCompoundDrawables(null, null, null, null);
        btnLeft.setText(text);
    }

    public void setLeftBtnTextColor(int colorRes) {
        btnLeft.setTextColor(getResources().getColor(colorRes));
    }

    public void setLeftTextSize(float textSize) {
        btnLeft.setTextSize(textSize);
    }

    public void setPopUpBtnEnable(boolean enable) {
        btnPopup.setEnabled(enable);
    }

    /**
     * The icon goes on the right of the button and the text is cleared.
     */
    public void setPopUpBtnIcon(int res) {
        Drawable drable = getResources().getDrawable(res);
        drable.setBounds(0, 0, drable.getMinimumWidth(), drable.getMinimumHeight());
        btnPopup.setCompoundDrawables(null, null, drable, null);
        btnPopup.setText("");
    }

    /**
     * clearAnimation drops any animation left on the button, such as a held rotation from
     * rotateView.
     */
    public void setPopUpBtnStatus(int visibility) {
        btnPopup.setVisibility(visibility);
        btnPopup.clearAnimation();
    }

    public void setPopUpBtnText(int textRes) {
        btnPopup.setCompoundDrawables(null, null, null, null);
        btnPopup.setText(textRes);
    }

    public void setPopUpBtnText(String text) {
        btnPopup.setCompoundDrawables(null, null, null, null);
        btnPopup.setText(text);
    }

    /**
     * Also removes the button's icons, not just its text size; sizes are in sp.
     */
    public void setPopUpBtnTextSize(float textSize) {
        btnPopup.setCompoundDrawables(null, null, null, null);
        btnPopup.setTextSize(textSize);
    }

    public void setPopUpDismissListener(PopupWindow.OnDismissListener listener) {
        popUpWindow.setOnDismissListener(listener);
    }

    /**
     * colorRes is a colour resource id, resolved through getResources.
     */
    public void setRighBtnBackgroundAndTextColor(int resBg, final int colorRes) {
        if (btnRight != null) {
            btnRight.setBackgroundResource(resBg);
            btnRight.setTextColor(this.getResources().getColor(colorRes));
        }
    }

    public void setRightAdminBtnStatus(int value) {
        rightAdminLayout.setVisibility(value);
    }

    public void setRightBtnEnable(boolean isEnable) {
        btnRight.setEnabled(isEnable);
    }

    public void setRightBtnIcon(int res) {
        Drawable drable = getResources().getDrawable(res);
        drable.setBounds(0, 0, drable.getMinimumWidth(), drable.getMinimumHeight());
        btnRight.setCompoundDrawables(null, null, drable, null);
        btnRight.setText("");
    }

    public void setRightBtnIconAndText(int res, String text) {
        Drawable drable = getResources().getDrawable(res);
        drable.setBounds(0, 0, drable.getMinimumWidth(), drable.getMinimumHeight());
        btnRight.setCompoundDrawables(null, null, drable, null);
        btnRight.setText(text);
    }

    /**
     * vis and ail add pixels to the icon's width and height beyond its minimum size; a 48x48 icon
     * with vis 8 and ail 0 is drawn 56x48. The icon sits on the left of the text.
     */
    public void setRightBtnIconAndTextIconLeft(int res, String text, int vis, int ail) {
        Drawable drable = getResources().getDrawable(res);
        drable.setBounds(0, 0, drable.getMinimumWidth() + vis, drable.getMinimumHeight() + ail);
        btnRight.setCompoundDrawables(drable, null, null, null);
        btnRight.setText(text);
    }

    /**
     * Also makes the second right button visible and clears its text.
     */
    public void setRightBtnIconTwo(int res) {
        btnRightTwo.setVisibility(View.VISIBLE);
        Drawable drable = getResources().getDrawable(res);
        drable.setBounds(0, 0, drable.getMinimumWidth(), drable.getMinimumHeight());
        btnRightTwo.setCompoundDrawables(null, null, drable, null);
        btnRightTwo.setText("");
    }

    /**
     * The badge is stored in btnRight's tag and created on first use, so that tag must hold
     * nothing but a BadgeView or the cast throws.
     */
    public void setRightBtnNew(boolean isShow) {
        BadgeView badge = (BadgeView) btnRight.getTag();
        if (badge == null) {
            badge = new BadgeView(context, btnRight);
            btnRight.setTag(badge);
        }

        badge.setBadgePosition(2);
        if (isShow)
            badge.show();
        else badge.hide();
    }

    /**
     * getCompoundDrawables returns left, top, right, bottom. Passing indexes 2,1,0,3 moves the
     * left button's start icon to btnRight's end and its end icon to btnRight's start, while top
     * and bottom stay in place. Any other visibility only sets visibility.
     */
    public void setRightBtnStatus(int visibility) {
        btnRight.setVisibility(visibility);
        /* 如果暂时隐藏右侧按钮，则把左侧按钮的icon和文字左右对调后显示到右侧按钮上 */

        if (visibility == View.INVISIBLE) {
            Drawable[] draws = btnLeft.getCompoundDrawables();
            String text = btnLeft.getText().toString();
            btnRight.setCompoundDrawables(draws[2], draws[1], draws[0], draws[3]);
            btnRight.setText(text);
        }
    }


    public void setRightBtnText(int text) {
        btnRight.setCompoundDrawables(null, null, null, null);
        btnRight.setText(text);
    }

    public void setRightBtnText(String text) {
        btnRight.setCompoundDrawables(null, null, null, null);
        btnRight.setText(text);
    }

    public void setRightBtnTextColor(int colorRes) {
        btnRight.setTextColor(getResources().getColor(colorRes));
    }

    public void setRightBtnTextColor(ColorStateList colorStateList) {
        btnRight.setTextColor(colorStateList);
    }

    /**
     * types is a Typeface style such as Typeface.BOLD, applied to the default family.
     */
    public void setRightBtnTextTypeFace(int types) {
        btnRight.setTypeface(Typeface.DEFAULT, types);
    }

    public void setRightTextSize(float textSize) {
        btnRight.setTextSize(textSize);
    }

    /**
     * API 19 and later: sets the translucent-status flag and pads the root's top by the status bar
     * height. Unlike setFullScreenBar, it does not grow the root height.
     */
    public void setSystemStatusBg(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {// sdk>=19   Build.VERSION_CODES.KITKAT
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            int status_bar_height = getStatusBarHeight(activity);
            rootLayout.setPadding(0, status_bar_height, 0, 0);
        }
    }

    /**
     * Passes through to Toolbar's own title, which is separate from titleText; setTopTitle changes
     * the title shown by this bar.
     */
    @Deprecated
    @Override
    public void setTitle(int resId) {
        super.setTitle(resId);
    }

    @Deprecated
    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
    }

    /**
     * colorId is a colour value, not a resource id, and it goes to the background and the status
     * bar unchanged. A light background (isLightStyle true) gets the dark button scheme, and a
     * dark one gets the light scheme.
     */
    public void setTitleBackgroundColorAndStyle(int colorId, boolean isLightStyle, boolean isLeftIcon, boolean whiteAttenion) {
        rootLayout.setBackgroundColor(colorId);
        if (isLightStyle) {
            setBtnStyleDark(isLeftIcon, whiteAttenion);
        } else {
            setBtnStyleLight(isLeftIcon);
        }
        if (context instanceof Activity) {
            StatusBarUtils.setStatusBarColorWithLight((Activity) context, colorId, isLightStyle);
        }
    }

    public void setTitleBackgroundResource(int resId) {
        rootLayout.setBackgroundResource(resId);
    }

    /**
     * Same choice of scheme as setTitleBackgroundColorAndStyle, with colorId a colour value, but
     * the status bar is set through setTranslucentStatusBar.
     */
    public void setTitleBgARGBColorAndStyle(int colorId, boolean isLightStyle, boolean isLeftIcon) {
        rootLayout.setBackgroundColor(colorId);
        if (isLightStyle) {
            setBtnStyleDark(isLeftIcon);
        } else {
            setBtnStyleLight(isLeftIcon);
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            StatusBarUtils.setTranslucentStatusBar(activity, colorId, isLightStyle);
        }
    }

    public void setTitleBgColorAndStyle(int colorId, boolean isLightStyle, boolean isLeftIcon) {
        setTitleBgColorAndStyle(colorId, isLightStyle, isLeftIcon, false);
    }

    /**
     * Here the first argument is a colour resource id, resolved for the background and passed as a
     * resource to the status bar helper.
     */
    public void setTitleBgColorAndStyle(int rootLayoutBgColorId, boolean isLightStyle, boolean isLeftIcon, boolean whiteAttenion) {
        rootLayout.setBackgroundColor(getResources().getColor(rootLayoutBgColorId));
        if (isLightStyle) {
            setBtnStyleDark(isLeftIcon, whiteAttenion);
        } else {
            setBtnStyleLight(isLeftIcon);
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            StatusBarUtils.setStatusBarColorResWithLight(activity, rootLayoutBgColorId, isLightStyle);
        }
    }

    public void setTitleClickEnable(boolean enable) {
        titleCenterLayout.setEnabled(enable);
    }

    public void setTitleClickListener(OnClickListener mTitleClickListener) {
        titleCenterLayout.setOnClickListener(mTitleClickListener);
    }

    public void setTitleDivideLineVisibility(int visibility) {
    }

    public void setTitleDividelineVisible(int visible) {
    }

    /**
     * -1 removes every compound drawable from the title; any other value puts that drawable on the
     * title's left.
     */
    public void setTitleLeftDrawable(int res) {
        if (res == -1) {
            clearDrawables(titleText);
        } else {
            setLeftDrawable(titleText, res);
        }
    }

    public void setTitleRightImageView(int res) {
        titleRightImage.setImageResource(res);
    }

    public void setTitleRightImageViewClickListener(OnClickListener mTitleRightImageClickListener) {
        titleRightImage.setOnClickListener(mTitleRightImageClickListener);
    }

    /**
     * Width is in pixels; longer titles are constrained to it.
     */
    public void setTitleTextWidth(int tvWidth) {
        titleText.setMaxWidth(tvWidth);
    }

    public void setTitlebarBackground(int color) {
        rootLayout.setBackgroundColor(color);
    }

    public void setTodoTitle(int res) {
        todoTitle.setText(res);
    }

    public void setTodoTitle(String title) {
        todoTitle.setText(title);
    }

    /**
     * Only shows the layout; nothing in this class hides it again.
     */
    public void setTodoTitleShow() {
        todoTitleLayout.setVisibility(View.VISIBLE);
    }

    public void setTopAdminBackground(int resBg) {
        rightAdminLayout.setBackgroundResource(resBg);
    }

    public void setTopAdminClickListener(OnClickListener listener) {
        rightAdminLayout.setOnClickListener(listener);
    }

    public void setTopLeftClickListener(OnClickListener mLeftClickListener) {
        btnLeft.setOnClickListener(mLeftClickListener);
    }

    public void setTopPopClickListener(OnClickListener mPopClickListener) {
        btnPopup.setOnClickListener(mPopClickListener);
    }

    /**
     * Built once, bound to btnRight, with shadow off and pinned to the top end. Later calls reuse
     * it and only reset the badge number.
     */
    public void setTopRightBadge() {
        if (topRightBadge == null) {
            topRightBadge = new QBadgeView(context).bindTarget(btnRight)
                    .setBadgeBackgroundColor(getResources().getColor(R.color.fc31))
                    .setBadgePadding(8f, true)
                    .setBadgeGravity(Gravity.END | Gravity.TOP)
                    .setGravityOffset(12f, 12f, true)
                    .setShowShadow(false);
        }
        topRightBadge.setBadgeNumber(Color.WHITE);
    }

    public void setTopRightClickListener(OnClickListener mRightClickListener) {
        btnRight.setOnClickListener(mRightClickListener);
    }

    public void setTopRightTwoClickListener(OnClickListener mRightClickListener) {
        btnRightTwo.setOnClickListener(mRightClickListener);
    }

    /**
     * 0 hides the control, 1 shows the not-yet-followed text and icon, and 2 shows the paid state
     * that isAttentionPaid detects. Other values leave the control unchanged.
     */
    public void setTopSpecialAttentionButton(int fromType) {
        switch (fromType) {
            case 0:
                specialAttentionLayout.setVisibility(View.GONE);
                break;
            case 1:
                specialAttentionText.setText(ResourceUtils.getString2(R.string.titlebar_btn_attention_text));
                specialAttentionText.setTextColor(getResources().getColorStateList(R.color.selector_special_attention_text_color));
                specialAttentionIcon.setImageResource(R.drawable.selector_icon_special_attention);
                specialAttentionLayout.setVisibility(View.VISIBLE);
                break;
            case 2:
                specialAttentionText.setText(ResourceUtils.getString2(R.string.titlebar_btn_attention_paid_text));
                specialAttentionText.setTextColor(getResources().getColorStateList(R.color.selector_special_attention_paid_text_color));
                specialAttentionIcon.setImageResource(R.drawable.selector_icon_special_attention_paid);
                specialAttentionLayout.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    public void setTopSpecialAttentionClickListener(OnClickListener listener) {
        specialAttentionLayout.setOnClickListener(listener);
    }

    public void setTopTextColor(int colorId) {
        titleText.setTextColor(getResources().getColor(colorId));
    }

    /**
     * size is in sp, the unit TextView.setTextSize uses without an explicit unit.
     */
    public void setTopTextSize(int size) {
        titleText.setTextSize(size);
    }

    /**
     * Unlike the String form, it does not make the title or title image visible, so after
     * hideTopTitle use setTopTitle(String) to show them.
     */
    public void setTopTitle(int textId) {
        titleText.setText(textId);
    }

    /**
     * Null is allowed and clears the text; anything else is trimmed. It also makes the title and
     * any title image visible again.
     */
    public void setTopTitle(String title) {
        if (title != null) {
            title = title.trim();
        }
        titleText.setText(title);
        if (titleText.getVisibility() != View.VISIBLE) {
            titleText.setVisibility(View.VISIBLE);
        }

        setImageViewVisibility(View.VISIBLE);
    }

    public void setUserAdminTipStatus(int visibility) {
        userAdminTip.setVisibility(visibility);
    }

    /**
     * Removes only the window flag; top padding added by setSystemStatusBg or setFullScreenBar
     * stays on the root.
     */
    public void clearTranslucentStatus(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

}
