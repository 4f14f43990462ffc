/*
 * A wrap-content popup showing one of four tip layouts chosen by ShowType, dismissed by a tap on
 * its content or outside it, with setters for the title text and for which of two key lines is
 * shown. The constructor inflates, installs and configures the content, then initViews looks up
 * the title and line views and adds the dismiss listener. setTitle and setActiveKeyLine rely on
 * those views existing in the chosen layout.
 */
package com.melvenix.android.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galvonex.common.ui.res.CommonUiResources;

public class V10TipsPopWindow extends PopupWindow {
    public enum ShowType {
        SHOW_FOR_CONTACT,
        SHOW_FOR_ME,
        SHOW_FOR_XIAO_YUN,
        SHOW_TITLE_ONLY
    }

    private TextView titleView;
    private ImageView leftLine;
    private ImageView rightLine;

    public V10TipsPopWindow(Context context, ShowType type) {
        // Created at wrap-content size with no content; the constructor sets the content
        // afterwards.
        super(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        View layoutView;
        switch (type) {
            case SHOW_FOR_CONTACT:
                layoutView = LayoutInflater.from(context).inflate(
                        CommonUiResources.LayoutRes.pop_v10_tips_layout1, null);
                break;
            case SHOW_FOR_ME:
                layoutView = LayoutInflater.from(context).inflate(
                        CommonUiResources.LayoutRes.pop_v10_tips_layout2, null);
                break;
            case SHOW_FOR_XIAO_YUN:
                layoutView = LayoutInflater.from(context).inflate(
                        CommonUiResources.LayoutRes.pop_v10_tips_layout3, null);
                break;
            // SHOW_TITLE_ONLY and any other value get the title-only layout.
            default:
                layoutView = LayoutInflater.from(context).inflate(
                        CommonUiResources.LayoutRes.pop_v10_tips_title_only, null);
                break;
        }
        // On a null layout the popup is left without content, listeners or view fields, so
        // titleView and the lines stay null.
        if (layoutView == null) {
            return;
        }
        if (type == ShowType.SHOW_FOR_XIAO_YUN) {
            // measure(0, 0) passes unspecified specs in both directions, so this type's measured
            // size is known right after construction.
            layoutView.measure(0, 0);
        }

        setContentView(layoutView);
        setFocusable(true);
        setOutsideTouchable(true);
        // A transparent background; with focusable and outside-touchable set, a tap outside
        // dismisses the popup.
        setBackgroundDrawable(new ColorDrawable(0));

        initViews(getContentView());
    }

    private void initViews(View contentView) {
        titleView = (TextView) contentView.findViewById(CommonUiResources.IdRes.tips_title);
        leftLine = (ImageView) contentView.findViewById(CommonUiResources.IdRes.tips_key_line_left);
        rightLine = (ImageView) contentView.findViewById(CommonUiResources.IdRes.tips_key_line_right);
        getContentView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * 0 shows the left line and any other value the right one; the other line becomes INVISIBLE,
     * so its layout space is kept.
     */
    public void setActiveKeyLine(int lineIndex) {
        if (lineIndex == 0) {
            leftLine.setVisibility(View.VISIBLE);
            rightLine.setVisibility(View.INVISIBLE);
        } else {
            rightLine.setVisibility(View.VISIBLE);
            leftLine.setVisibility(View.INVISIBLE);
        }
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

}
