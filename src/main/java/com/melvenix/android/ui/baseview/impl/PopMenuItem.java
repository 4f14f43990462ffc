/*
 * Holds a popup menu entry's title, icon, count, selection and badge state, loaded from resource
 * ids when a Context is given. Two entries are equal when they share iconResId and either
 * titleResId or an equal title. hashCode returns iconResId, so equal entries hash alike.
 */
package com.melvenix.android.ui.baseview.impl;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * 对pop菜单项目的定义
 */
public class PopMenuItem {

    public PopMenuItem() {
        mTitle = null;
        mDrawable = null;
        count = 0;
        selected = false;
    }

    public PopMenuItem(Context context, int titleResId) {
        mTitle = context.getString(titleResId);
        mDrawable = null;
        count = 0;
        selected = false;
        this.titleResId = titleResId;
        this.textResId = titleResId;
    }

    public PopMenuItem(Context context, int titleResId, int drawableResId) {
        mTitle = context.getResources().getString(titleResId);
        // Only this constructor sets iconResId; the others leave it 0.
        mDrawable = context.getResources().getDrawable(drawableResId);
        count = 0;
        selected = false;
        iconResId = drawableResId;
        this.titleResId = titleResId;
        this.textResId = titleResId;
    }

    public CharSequence mTitle;
    public Drawable mDrawable;
    public boolean selected;

    public int type;
    public long count;
    public String subtitle;
    public int iconResId;
    public int titleResId;
    /** The title id under the name the web title bar reads. */
    public int textResId;
    public boolean showRedCircle;

    @Override
    public boolean equals(Object o) {
        if (o instanceof PopMenuItem) {
            PopMenuItem other = (PopMenuItem) o;
            if (iconResId == other.iconResId) {
                if (titleResId == other.titleResId) {
                    // Two entries built with the no-argument constructor both have 0 for both ids,
                    // so they count as equal.
                    return true;
                }
                if (mTitle != null && mTitle.equals(other.mTitle)) {
                    return true;
                }
            }
        }
        // Otherwise falls back to Object identity.
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        return iconResId;
    }
}
