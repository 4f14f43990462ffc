/*
 * Supplies the floating drag view for app tiles in a drag-sortable list: copyItemContent copies
 * the tile's title and icon into it, and resizeDragView sizes it to the dragged tile. The icon
 * source is read from the view tag that ItemAdapter.bindAppItem stores on the icon, so both files
 * must agree on that tag. onDragStart and onDragEnd do nothing here.
 */
package com.galvonex.ui.view.draglistview;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.image.ImageLoaderUtils;
import com.galvonex.utils.AppListManager;

public class AppDragItem extends DragItem {

    public AppDragItem(Context context, int layoutId) {
        super(context, layoutId);
    }

    @Override
    public void onDragStart(View itemView) {

    }

    @Override
    public void onDragEnd(View itemView) {

    }

    @Override
    public void copyItemContent(View source, View target) {
        //copy text and image
        CharSequence title = ((TextView) source.findViewById(R.id.session_func_item_text)).getText();

        // The tag holds the icon URL or drawable key, or null when binding fell back to the
        // default image, so null maps to the default icon here as well.
        Object iconTag = source.findViewById(R.id.session_func_item_icon).getTag();
        String iconUrl = null;
        if (iconTag != null)
            iconUrl = String.valueOf(iconTag);

        ((TextView) target.findViewById(R.id.session_func_item_text)).setText(title);
        ImageView imageView = (ImageView) target.findViewById(R.id.session_func_item_icon);
        if (iconUrl == null) {
            imageView.setImageResource(R.drawable.app_img_app_normal);
        } else if (iconUrl.startsWith("http://") || iconUrl.startsWith("https://")) {
            ImageLoaderUtils.displayImageDefault(MelvenixApplication.getContext(),
                    iconUrl, imageView, R.drawable.app_img_app_normal);
        } else {
            // Non-web values are AppListManager keys; the image is cleared so the drawable set as
            // background is what shows, and an unknown key falls back to the default icon.
            try {
                imageView.setImageDrawable(null);
                imageView.setBackgroundDrawable(AppListManager.getDrawable(iconUrl));
            } catch (Resources.NotFoundException e) {
                imageView.setImageResource(R.drawable.app_img_app_normal);
            }
        }


    }

    @Override
    public void resizeDragView(View source, View target) {
        //size of source, adjusted by the padding difference of the inner item views
        View srcItemView = target.findViewById(R.id.item);
        View targetItemView = source.findViewById(R.id.item);
        // Both sums are the target's inner item padding minus the source's; for example, target
        // padding 8 left and 8 right against source 4 and 4 gives widthAdd 8, so a source measured
        // 100 wide yields a 108-wide target.
        int widthAdd = srcItemView.getPaddingLeft() - targetItemView.getPaddingLeft() + srcItemView.getPaddingRight() - targetItemView.getPaddingRight();
        int heightAdd = srcItemView.getPaddingTop() - targetItemView.getPaddingTop() + srcItemView.getPaddingBottom() - targetItemView.getPaddingBottom();

        int width = source.getMeasuredWidth() + widthAdd;
        int height = source.getMeasuredHeight() + heightAdd;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        target.setLayoutParams(params);
        // Measuring with EXACTLY specs right away makes the target's measured size match the new
        // layout params without waiting for a layout pass.
        target.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY)
                , View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
    }
}
