/*
 * Binds ActionItem rows into the action sheet list, using one row layout per item. For each row it
 * picks a background, rounding the top-left corner of row 0 when asked, then sets the label and
 * colour state list. An optional icon is placed at the start of the text as a fixed 20 dp square.
 * updateItems replaces the list contents in place and redraws every row.
 */
package com.galvonex.ui.action;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.res.ResourcesCompat;

import com.melvenix.android.util.DensityUtils;
import com.galvonex.app.context.AppResources.DrawableRes;
import com.galvonex.app.context.AppResources.LayoutIds;
import com.galvonex.app.context.AppResources.ViewIds;
import com.galvonex.common.ui.adapter.recyclerview.CommonAdapter;
import com.galvonex.common.ui.adapter.recyclerview.base.ViewHolder;

import java.util.List;

public class CommActionAdapter extends CommonAdapter<ActionItem> {

    /**
     * True when the sheet has no title, so row 0 is the top edge of the sheet and gets the rounded
     * background.
     */
    private boolean firstItemRounded;
    private int iconSize;

    CommActionAdapter(Context context, List<ActionItem> data, boolean first){
        super(context, LayoutIds.common_item_action_dialog, data);
        this.firstItemRounded = first;
        // 20 dp converted to pixels once here, then used as both the icon's width and its height.
        this.iconSize = DensityUtils.dip2px(context, 20f);
    }

    @Override
    protected void convert(ViewHolder viewHolder, ActionItem item, int position) {
        Integer icon = item.getIconRes();
        DrawableCenterTextView textView = (DrawableCenterTextView) viewHolder.getView(ViewIds.item_action_text);
        if(textView != null){
            // The background is set on every bind because a recycled holder may previously have
            // shown row 0 with its rounded corner.
            textView.setBackgroundDrawable(ResourcesCompat.getDrawable(mContext.getResources(),
                    firstItemRounded && position == 0 ? DrawableRes.selector_listview_item_corner_tl: DrawableRes.selector_listview_item, null));
            textView.setText(item.getText());
            // A colour state list lets the text colour follow pressed and enabled states defined
            // in the resource.
            textView.setTextColor(mContext.getResources().getColorStateList(item.getTextColorRes()));

            if(icon == null){
                // Clearing the drawables matters for recycled rows that showed an icon earlier.
                textView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
            }else{
                Drawable drawable = ResourcesCompat.getDrawable(mContext.getResources(), icon, null);
                if(drawable != null) {
                    // Explicit bounds, together with the non-intrinsic setter, make the icon draw
                    // at iconSize whatever its natural size is.
                    drawable.setBounds(0, 0, iconSize, iconSize);
                    textView.setCompoundDrawablesRelative(drawable, null, null, null);
                }
            }
        }
    }

    void updateItems(boolean first, List<ActionItem> items){
        this.firstItemRounded = first;
        List<ActionItem> actionItems = getDatas();
        // If either list is null the rows stay as they were, but the rounding flag still changes
        // and the list is still redrawn.
        if(actionItems != null && items != null){
            actionItems.clear();
            actionItems.addAll(items);
        }
        notifyDataSetChanged();
    }
}
