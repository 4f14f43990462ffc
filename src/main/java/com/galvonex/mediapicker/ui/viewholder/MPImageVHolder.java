/*
 * Grid cell for one image. Binding loads the file path into the thumbnail and shows a GIF badge
 * when the MIME type is image/gif. updateCheckState switches between a plain check icon and a
 * numbered badge. Taps look up the BMediaFile stored as a tag on the item view and route them to
 * the listener. A tap on the cell body goes to onItemClick, and a tap on the select area goes to
 * onItemClickWithHolder with this holder, so the listener can call updateCheckState on it.
 */
package com.galvonex.mediapicker.ui.viewholder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvenix.android.image.ImageLoaderUtils;
import com.galvonex.mediapicker.R;
import com.galvonex.mediapicker.bean.BMediaFile;
import com.galvonex.mediapicker.listener.OnMediaItemClickListener;

import java.util.HashMap;

public class MPImageVHolder extends BaseMpVHolder {

    public ImageView thumbnail;
    public ImageView checkIcon;
    public TextView checkText;
    public View rootLayout;
    public View selectLayout;
    public View gifMask;
    /**
     * Stored by setExtras; nothing in this class reads it.
     */
    HashMap<String, String> extras;
    OnMediaItemClickListener clickListener;

    public MPImageVHolder(View itemView, OnMediaItemClickListener clickListener) {
        super(itemView);
        this.clickListener = clickListener;
        thumbnail = itemView.findViewById(R.id.ivPic);
        checkIcon = itemView.findViewById(R.id.ivCheck);
        rootLayout = itemView.findViewById(R.id.rootLayout);
        selectLayout = itemView.findViewById(R.id.rlSelect);
        checkText = itemView.findViewById(R.id.tvCheck);
        gifMask = itemView.findViewById(R.id.maskGif);

        rootLayout.setOnClickListener(this);
        selectLayout.setOnClickListener(this);
    }

    @Override
    public void applyItemSize(int[] size) {
        ViewGroup.LayoutParams lp = rootLayout.getLayoutParams();
        lp.width = size[0];
        lp.height = size[1];
        rootLayout.setLayoutParams(lp);
    }

    void bindMediaFile(BMediaFile mediaFile) {
        String path = mediaFile.getPath();
        // Only an exact lower-case "image/gif" match counts as a GIF. GIFs go through
        // displayImageResult, and other images through the no-fade loader with its extra fallback
        // drawable.
        boolean isGif = "image/gif".equals(mediaFile.getMime());
        if (isGif) {
            // The visibility is set on both branches, so a recycled holder never keeps the GIF
            // badge from a file it showed before.
            gifMask.setVisibility(View.VISIBLE);
            ImageLoaderUtils.displayImageResult(itemView.getContext(), path, thumbnail, R.drawable.image_default_pic);
        } else {
            gifMask.setVisibility(View.GONE);
            ImageLoaderUtils.displayImageWithoutFade(itemView.getContext(), path, thumbnail, R.drawable.image_default_pic, R.drawable.dm_img_forpic_default_mp);
        }

    }

    @Override
    public void updateCheckState(boolean selectImage, boolean checked, int checkNum) {
        if (selectImage) {
            checkText.setVisibility(View.GONE);
            checkIcon.setVisibility(View.VISIBLE);
            checkIcon.setImageResource(checked ? R.drawable.common_select_check : R.drawable.common_select_uncheck);
        } else {
            if (checked) {
                checkText.setText(String.valueOf(checkNum));
                checkText.setBackgroundResource(R.drawable.bg_theme_galley_checked_mp);
                checkIcon.setImageResource(R.drawable.common_select_check);

            } else {
                checkText.setText("");
                checkText.setBackgroundResource(R.drawable.bg_gallery_item_uncheck_mp);
                checkIcon.setImageResource(R.drawable.common_select_uncheck);
            }
        }
    }

    @Override
    void bindItem(Object item) {
        bindMediaFile((BMediaFile) item);
    }

    @Override
    public void setExtras(HashMap extras) {
        super.setExtras(extras);
        this.extras = extras;
    }

    @Override
    public void onClick(View view) {
        if (clickListener != null) {
            // The tag is read at tap time, so whoever binds the cell must have stored the
            // BMediaFile under tag_media_item_data beforehand, or the listener receives null.
            BMediaFile mediaFile = (BMediaFile) itemView.getTag(R.id.tag_media_item_data);
            if (view == rootLayout) {
                clickListener.onItemClick(mediaFile, getAdapterPosition(), view);
            } else if (view == selectLayout) {
                clickListener.onItemClickWithHolder(mediaFile, getAdapterPosition(), view, this);
            }
        }

    }
}
