/*
 * Holds ready references to the child views of one app-center list row, so code that fills the row
 * reaches the logo, name, add and delete texts, type header, extra info and auth badge without
 * looking them up again. The constructor resolves every field once from the inflated row.
 * CommonListItem builds this holder in APP_CENTER mode, right after inflating
 * v8_app_center_list_item into itself.
 */
package com.galvonex.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvonex.base.res.R;

public class AppCenterHolder extends BaseHolder {

    /**
     * Every field is public and set only in the constructor. root is found by id inside parentView
     * rather than being taken as parentView itself.
     */
    public LinearLayout root;
    public ImageView logoView;
    public TextView nameView;
    public LinearLayout labelLayout;
    public TextView delView;
    public TextView addView;
    public ImageView rightIcon;
    public View headView;
    public TextView typeView;
    public View bottomLine;
    public View clickableView;
    public View extraLayout;
    public View freeView;
    public View boutView;
    public View authLayout;
    public TextView authTypeView;
    public ImageView authIcon;

    /**
     * parentView must contain every id used here, with the view types the casts expect. Otherwise
     * a cast throws ClassCastException, or a missing layout_app_extra or include_auth_type returns
     * null and the nested lookups below throw NullPointerException.
     */
    public AppCenterHolder(Context context, View parentView) {
        super(context);
        root = (LinearLayout) parentView.findViewById(R.id.app_center_list_item);
        logoView = (ImageView) parentView.findViewById(R.id.app_center_list_item_logo);
        nameView = (TextView) parentView.findViewById(R.id.app_center_list_item_tv_name);
        labelLayout = (LinearLayout) parentView.findViewById(R.id.app_center_list_item_label);
        delView = (TextView) parentView.findViewById(R.id.app_center_list_item_tv_del);
        addView = (TextView) parentView.findViewById(R.id.app_center_list_item_tv_add);
        rightIcon = (ImageView) parentView.findViewById(R.id.app_center_list_item_right_icon);
        headView = parentView.findViewById(R.id.ll_head);
        typeView = (TextView) parentView.findViewById(R.id.tv_type);
        bottomLine = parentView.findViewById(R.id.bottom_line);
        clickableView = parentView.findViewById(R.id.view_clickable);
        extraLayout = parentView.findViewById(R.id.layout_app_extra);
        // These lookups search only the extraLayout subtree, so tv_free and tv_bout resolve to the
        // copies inside it even if the same ids appear elsewhere in the row.
        freeView = extraLayout.findViewById(R.id.tv_free);
        boutView = extraLayout.findViewById(R.id.tv_bout);
        authLayout = parentView.findViewById(R.id.include_auth_type);
        authTypeView = (TextView) authLayout.findViewById(R.id.tv_auth_type);
        authIcon = (ImageView) authLayout.findViewById(R.id.iv_auth_type);

    }

    @Override
    public void bindAttributes(AttributeSet attributeSet) {

    }
}
