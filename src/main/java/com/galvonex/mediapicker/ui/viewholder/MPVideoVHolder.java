/*
 * Grid cell for one video. It shows a duration label and a thumbnail loaded through a file Uri,
 * and it shares the image cell's sizing, check-state and click routing. The check display follows
 * the same two modes as the image cell. Taps on the body or the select area hand the tagged
 * BMediaFile and the adapter position to the listener, and a select tap also passes this holder.
 */
package com.galvonex.mediapicker.ui.viewholder;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvenix.android.image.ImageLoaderUtils;
import com.galvonex.common.util.DateUtils;
import com.galvonex.mediapicker.R;
import com.galvonex.mediapicker.bean.BMediaFile;
import com.galvonex.mediapicker.listener.OnMediaItemClickListener;
import com.galvonex.utils.FileUriUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class MPVideoVHolder extends BaseMpVHolder {

    public ImageView thumbnail;
    public ImageView checkIcon;
    public TextView durationText;
    public TextView checkText;
    public View rootLayout;
    public View selectLayout;
    private OnMediaItemClickListener clickListener;

    public MPVideoVHolder(View itemView, OnMediaItemClickListener clickListener) {
        super(itemView);
        this.clickListener = clickListener;
        thumbnail = itemView.findViewById(R.id.ivPic);
        checkIcon = itemView.findViewById(R.id.ivCheck);
        rootLayout = itemView.findViewById(R.id.rootLayout);
        selectLayout = itemView.findViewById(R.id.rlSelect);
        checkText = itemView.findViewById(R.id.tvCheck);
        durationText = itemView.findViewById(R.id.tvDuration);

        selectLayout.setOnClickListener(this);
        rootLayout.setOnClickListener(this);
    }

    @Override
    public void applyItemSize(int[] size) {
        // size[0] is the width and size[1] the height, in pixels.
        ViewGroup.LayoutParams lp = rootLayout.getLayoutParams();
        lp.width = size[0];
        lp.height = size[1];
        rootLayout.setLayoutParams(lp);
    }

    void bindMediaFile(BMediaFile mediaFile) {
        // A new formatter is made on every bind, so no formatter is shared between holders.
        final SimpleDateFormat format = new SimpleDateFormat("mm:ss", Locale.CHINA);
        // Integer division drops any part of a second, so 3725900 ms becomes 3725 seconds.
        final long durationSeconds = mediaFile.getDuration() / 1000;
        // At an hour or more the label is built by hand as h:mm:ss, so 3725 seconds gives
        // "1:02:05". Shorter clips pass their millisecond duration to DateUtils.formatMillis with
        // the mm:ss pattern.
        durationText.setText(durationSeconds >= 3600
                ? String.format(Locale.CHINA, "%d:%02d:%02d", durationSeconds / 3600, durationSeconds / 60 % 60, durationSeconds % 60)
                : DateUtils.formatMillis(mediaFile.getDuration(), format));
        // The thumbnail is loaded from a Uri built from the file path, not from the raw path
        // string the image cell uses.
        Uri uri = FileUriUtils.fromFile(new File(mediaFile.getPath()));
        ImageLoaderUtils.displayUriImage(itemView.getContext(), uri, thumbnail, R.drawable.image_default_pic, R.drawable.dm_img_forpic_default_mp);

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
    public void onClick(View view) {
        if (clickListener != null) {
            // The media file comes from the tag on the item view, so it is null unless the binder
            // stored it under tag_media_item_data.
            BMediaFile mediaFile = (BMediaFile) itemView.getTag(R.id.tag_media_item_data);
            if (view == rootLayout) {
                clickListener.onItemClick(mediaFile, getAdapterPosition(), view);
            } else if (view == selectLayout) {
                clickListener.onItemClickWithHolder(mediaFile, getAdapterPosition(), view, this);
            }
        }

    }
}
