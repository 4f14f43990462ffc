/*
 * Adds two right-hand buttons to the shared title holder, each inside a clickable tab that can
 * also carry an unread-count badge. applyAttributes first runs the shared step, then reads whether
 * each button shows and its icon resource; icons can later be replaced from a Bitmap or a
 * resource. Click listeners, visibility setters and badges act on the tabs, while the
 * attribute-driven visibility and icons go on the inner TextViews. Each badge is created on first
 * use and reused afterwards.
 */
package com.galvonex.ui.titlebar.holder;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvonex.common.ui.res.R;

import q.rorbin.badgeview.Badge;
import q.rorbin.badgeview.QBadgeView;

/**
 * Description : TITLE BAR 层CHILD层
 */

public class HomeMainTitleHolder extends AbstractTitleHolder {
    // Flag属性值
    private boolean showFirstRightBtn;//是否显示右侧按钮
    private boolean showSecondRightBtn;
    // 资源ID
    protected LinearLayout firstRightClickTab;
    protected LinearLayout secondRightClickTab;
    private TextView firstRightBtn;
    private TextView secondRightBtn;
    private int firstRightIconRes;
    private int secondRightIconRes;
    // 动画控件
    private View receivingAnimationView;

    /**
     * Null until the first unread count is set; after that the same badge is only renumbered.
     */
    private Badge firstRightBadge;
    private Badge secondRightBadge;

    public HomeMainTitleHolder(Context context, int type, View titleBarView) {
        super(context, type, titleBarView);

        mType = type;
        mContext = context;

        firstRightBtn = titleBarView.findViewById(R.id.titlebar_btn_first_right);
        secondRightBtn = titleBarView.findViewById(R.id.titlebar_btn_second_right);

        firstRightClickTab = titleBarView.findViewById(R.id.titlebar_first_right_click_tab);
        secondRightClickTab = titleBarView.findViewById(R.id.titlebar_second_right_click_tab);

        receivingAnimationView = titleBarView.findViewById(R.id.titlebar_receiving_animation);
    }

    /**
     * Binds a QBadgeView to the given tab, placed at the top end corner with 7dp padding and no
     * shadow.
     */
    private Badge createBadge(int vnum, View target) {
        Badge badge = new QBadgeView(mContext).bindTarget(target)
                .setBadgeBackgroundColor(mContext.getResources().getColor(R.color.fc31)).setBadgePadding(7f, true).setBadgeNumber(vnum)
                .setBadgeGravity(Gravity.END | Gravity.TOP).setShowShadow(false).setOnDragStateChangedListener(null);
        return badge;
    }

    public void setFirstRightIcon(Bitmap bitmap) {
        setTextViewIcon(firstRightBtn, bitmap);
    }

    /**
     * 设置第二个图标右图标
     */
    public void setSecondRightIcon(Bitmap bitmap) {
        setTextViewIcon(secondRightBtn, bitmap);
    }

    public TextView getFirstRightBtn() {
        return firstRightBtn;
    }

    public TextView getSecondRightBtn() {
        return secondRightBtn;
    }

    @Override
    public int getType() {
        return mType;
    }

    /**
     * inject attributes value
     */
    @Override
    public void applyAttributes(AttributeSet attrs) {
        // Setting parameter values
        if (attrs != null) {
            // The shared attribute step runs only when attrs is given; without attrs both show
            // flags stay false, so both buttons are hidden below.
            super.applyAttributes(attrs);
            TypedArray ta = mContext.obtainStyledAttributes(attrs,
                    R.styleable.CommonTitleBar);
            if (ta != null) {
                showFirstRightBtn = ta.getBoolean(R.styleable.CommonTitleBar_showFirstRightBtn, true);
                showSecondRightBtn = ta.getBoolean(R.styleable.CommonTitleBar_showSecondRightBtn, true);

                firstRightIconRes = ta.getResourceId(R.styleable.CommonTitleBar_firstRightIcon, 0);
                secondRightIconRes = ta.getResourceId(R.styleable.CommonTitleBar_secondRightIcon, 0);
                ta.recycle();
            }
        }

        // Parameter Inject processing
        int defaultShowFirstRightBtn = showFirstRightBtn
                ? View.VISIBLE : View.GONE;
        int defaultShowSecondRightBtn = showSecondRightBtn
                ? View.VISIBLE : View.GONE;

        // This visibility is on the buttons, while setFirstRightVisibility and
        // setSecondRightVisibility act on the surrounding tabs, so the two can differ.
        firstRightBtn.setVisibility(defaultShowFirstRightBtn);
        secondRightBtn.setVisibility(defaultShowSecondRightBtn);

        // 0 means no icon attribute, and the layout's drawable stays.
        if (firstRightIconRes > 0) {
            setTextViewIconRes(firstRightBtn, firstRightIconRes);
        }
        if (secondRightIconRes > 0) {
            setTextViewIconRes(secondRightBtn, secondRightIconRes);
        }
    }

    public void setFirstRightClickListener(View.OnClickListener listener) {
        firstRightClickTab.setOnClickListener(listener);
    }

    /** Pages with a single right button use the first tab. */
    public void setRightBtnClickListener(View.OnClickListener listener) {
        setFirstRightClickListener(listener);
    }

    public void setRightBtnVisibility(int visibility) {
        setFirstRightVisibility(visibility);
    }

    /**
     * The icon the first right button shows until a page gives its own (setFirstRightIcon).
     */
    public void setDefaultIconRes(int drawableRes) {
        setTextViewIconRes(firstRightBtn, drawableRes);
    }

    public void setSecondRightClickListener(View.OnClickListener listener) {
        secondRightClickTab.setOnClickListener(listener);
    }

    /**
     * 设置第一个可点击区域的可见状态
     */
    public void setFirstRightVisibility(int visibility) {
        firstRightClickTab.setVisibility(visibility);
    }

    /**
     * 设置第二个可点击区域的可见状态
     */
    public void setSecondRightVisibility(int visibility) {
        secondRightClickTab.setVisibility(visibility);
    }

    /**
     * 设置第二个图标的图标
     */
    public void setSecondRightIconRes(int drawableRes) {
        setTextViewIconRes(secondRightBtn, drawableRes);
    }

    /**
     * 设置第一个Badge
     */
    public void setFirstRightUnreadCount(int vnum) {
        // The badge is built on the first call and only renumbered afterwards, so repeated calls
        // do not stack badges on the tab.
        if (firstRightBadge == null) {
            firstRightBadge = createBadge(vnum, firstRightClickTab);
        } else {
            firstRightBadge.setBadgeNumber(vnum);
        }
        // A negative number draws a dot instead of digits in QBadgeView; the dot gets a 6dp end
        // and 4dp top offset, while counts of 0 or more get no offset.
        int xOffset = vnum < 0 ? 6 : 0;
        int yOffset = vnum < 0 ? 4 : 0;
        firstRightBadge.setGravityOffset(xOffset, yOffset, true);
    }

    /**
     * 设置第二个Badge
     */
    public void setSecondRightUnreadCount(int vnum) {
        // Same logic as the first badge, bound to the second tab.
        if (secondRightBadge == null) {
            secondRightBadge = createBadge(vnum, secondRightClickTab);
        } else {
            secondRightBadge.setBadgeNumber(vnum);
        }
        int xOffset = vnum < 0 ? 6 : 0;
        int yOffset = vnum < 0 ? 4 : 0;
        secondRightBadge.setGravityOffset(xOffset, yOffset, true);
    }

    /**
     * set Receiving Animation Visibility
     */
    public void setProgressVisibility(int visibility) {
        // Null when the inflated layout has no view with that id; the call then does nothing.
        if (receivingAnimationView != null) {
            receivingAnimationView.setVisibility(visibility);
        }
    }
}
