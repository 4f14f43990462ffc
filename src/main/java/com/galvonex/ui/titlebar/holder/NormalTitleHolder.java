/*
 * Title holder for the normal layout, with a left button and one right button, each inside a
 * clickable tab. applyAttributes runs the shared step when attributes exist, then reads the left
 * and right icons and whether the right button shows. Listeners and the visibility setters act on
 * the tabs, while the attribute-driven visibility and icons go on the inner TextViews.
 */
package com.galvonex.ui.titlebar.holder;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvonex.common.ui.res.R;

public class NormalTitleHolder extends AbstractTitleHolder {

    // Static Child Class View
    private TextView mLeftBtn;
    private TextView firstRightBtn;

    private LinearLayout leftClickTab;
    private LinearLayout firstRightClickTab;

    //Static get Attributes Decared
    private int leftIconRes;
    private int firstRightIconRes;

    // 右侧按钮显示开关
    private boolean showFirstRightBtn;

    public NormalTitleHolder(Context context, int type, View titleBarView) {
        super(context, type, titleBarView);

        mType = type;
        mContext = context;

        // Setting title control id injection
        mToolbar = titleBarView.findViewById(R.id.titlebar_toolbar);
        mLeftBtn = titleBarView.findViewById(R.id.titlebar_btn_left);
        firstRightBtn = titleBarView.findViewById(R.id.titlebar_btn_first_right);

        leftClickTab = titleBarView.findViewById(R.id.titlebar_left_click_tab);
        firstRightClickTab = titleBarView.findViewById(R.id.titlebar_first_right_click_tab);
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
        // Without attrs the shared step is skipped and showFirstRightBtn stays false, so the right
        // button is hidden below.
        if (attrs != null) {
            super.applyAttributes(attrs);
            TypedArray ta = mContext.obtainStyledAttributes(attrs,
                    R.styleable.CommonTitleBar);
            if (ta != null) {
                // These re-read values update the fields only; the shared step above has already
                // pushed the title text, icon and immersion onto the views.
                titleText = ta.getString(R.styleable.CommonTitleBar_titleText);
                leftIconRes = ta.getResourceId(
                        R.styleable.CommonTitleBar_leftIcon, 0);
                titleIconRes = ta.getResourceId(
                        R.styleable.CommonTitleBar_titleIcon, 0);
                showImmersion = ta.getBoolean(
                        R.styleable.CommonTitleBar_showImmersion, true);

                showFirstRightBtn = ta.getBoolean(
                        R.styleable.CommonTitleBar_showFirstRightBtn, true);
                firstRightIconRes = ta.getResourceId(R.styleable.CommonTitleBar_firstRightIcon, 0);
                ta.recycle();
            }
        }

        // 参数注入处理
        int defaultShowFirstRightBtn = showFirstRightBtn ? View.VISIBLE : View.GONE;

        // Only the inner button changes here; setRightBtnVisibility changes the surrounding tab.
        firstRightBtn.setVisibility(defaultShowFirstRightBtn);

        // 0 means no icon attribute, leaving the layout's own drawable on the button.
        if (leftIconRes > 0) {
            setTextViewIconRes(mLeftBtn, leftIconRes);
        }
        if (firstRightIconRes > 0) {
            setTextViewIconRes(firstRightBtn, firstRightIconRes);
        }

    }

    /*****************************
     * OnClick button Public Function
     *******************************/
    public void setRightBtnClickListener(View.OnClickListener listener) {
        firstRightClickTab.setOnClickListener(listener);
    }

    public void setLeftBtnClickListener(View.OnClickListener listener) {
        leftClickTab.setOnClickListener(listener);
    }

    /**
     * 设置第一个可点击区域的可见状态
     */
    public void setRightBtnVisibility(int visibility) {
        firstRightClickTab.setVisibility(visibility);
    }

    /**
     * 设置左侧可点击区域的可见状态
     */
    public void setLeftBtnVisibility(int visibility) {
        leftClickTab.setVisibility(visibility);
    }

}
