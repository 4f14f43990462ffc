package com.galvonex.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvonex.base.res.R;

/**
 * Holder for the TITLE row: a small section title (an index letter or a group name) with an
 * optional "more" icon on the right.
 */
public class IndexItemHolder extends BaseHolder {
    private View root;
    private TextView titleView;
    private ImageView moreIcon;

    public IndexItemHolder(Context context, View parentView) {
        super(context);
        root = parentView.findViewById(R.id.small_title_root);
        titleView = (TextView) parentView.findViewById(R.id.small_title_text);
        moreIcon = (ImageView) parentView.findViewById(R.id.small_title_more);
    }

    @Override
    public void bindAttributes(AttributeSet attributeSet) {
        moreIcon.setVisibility(View.GONE);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setTitle(int resId) {
        titleView.setText(resId);
    }

    /** An index row shows one letter, so the title uses the accent colour and a bold face. */
    public void showEnglishIndex() {
        titleView.setTextColor(mContext.getResources().getColor(R.color.theme_fc18));
        titleView.getPaint().setFakeBoldText(true);
    }

    public void setIndexBackgroundColor(int color) {
        root.setBackgroundColor(color);
    }

    /** The plain grey section title. */
    public void setDefaultStyle(boolean isDefault) {
        if (isDefault) {
            titleView.setTextColor(mContext.getResources().getColor(R.color.fc2));
        }
    }

    /** The title of a section that matched the search, in the accent colour. */
    public void setHitStyle(boolean isHit) {
        if (isHit) {
            titleView.setTextColor(mContext.getResources().getColor(R.color.theme_fc18));
        }
    }

    public void setMoreIconVisible(boolean visible) {
        moreIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setOnMoreClickListener(View.OnClickListener listener) {
        moreIcon.setOnClickListener(listener);
    }
}
