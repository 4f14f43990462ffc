/*
 * Backs a grid of attachment thumbnails followed by one trailing "add" cell, with at most nine
 * cells. getView reuses or creates a plain ImageView and clears its image, background and
 * visibility. It then loads an image or video thumbnail through ImageLoaderUtils, or shows the add
 * icon. The add cell is made INVISIBLE when the first attachment is a video, and GONE when
 * hideAttachments is set. LoadListener is told only when an image thumbnail finishes loading. A
 * video thumbnail is drawn as the view's background instead.
 */
package com.melvenix.android.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.attosoft.imagechoose.compat.ImageLoadListener;
import com.jgxxjs.yzj.R;
import com.melvenix.android.domain.StatusAttachment;
import com.melvenix.android.image.ImageLoaderUtils;

import java.util.ArrayList;

public class AttachmentAdapter extends BaseAdapter {

    /**
     * Replaced as a whole by setAttachments, which keeps the caller's list rather than a copy.
     */
    private ArrayList<StatusAttachment> attachments = new ArrayList<StatusAttachment>();

    /**
     * getItem returns this one shared object for every position at or past attachments.size(),
     * including the add cell.
     */
    private StatusAttachment emptyAttachment = new StatusAttachment();

    private Context mContext;

    private LoadListener loadListener;

    private boolean hideAttachments;
    /**
     * Drawable for the add cell. It is message_tip_add until setIconId changes it.
     */
    private int iconId;

    private boolean remoteThumb = false;
    private int itemWidth;

    public AttachmentAdapter(Context ctx) {
        this.mContext = ctx;
        // A quarter of the screen width in pixels. A 1080-pixel-wide display gives 270.
        this.itemWidth = ctx.getResources().getDisplayMetrics().widthPixels / 4;
        this.iconId = R.drawable.message_tip_add;
    }

    public void setIconId(int id) {
        this.iconId = id;
    }

    /**
     * Returns UNKNOWN for an empty list, so the add cell is never hidden for the video case when
     * there are no attachments.
     */
    private StatusAttachment.AttachmentType getFirstType() {
        if (attachments.size() > 0){
            return attachments.get(0).getType();
        }
        return StatusAttachment.AttachmentType.UNKNOWN;
    }

    public void setHideAttachments(boolean hideAttachments){
        this.hideAttachments = hideAttachments;
    }

    public void setAttachments(ArrayList<StatusAttachment> datas) {
        this.attachments = datas;
    }

    @Override
    public int getCount() {
        // 0 attachments gives 1 cell, the add cell alone, and 5 give 6 cells. 8 give 9 cells, with
        // the add cell at position 8. 9 or more give 9 cells of attachments only, so the add cell
        // drops out.
        return Math.min(9, attachments.size() + 1);
    }

    @Override
    public Object getItem(int position) {
        if (attachments.size() > position)
            return attachments.get(position);
        else
            return emptyAttachment;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ImageView imgAttachView = null;

        // Only a view with no recycled counterpart is built here, with WRAP_CONTENT size.
        if (convertView == null) {

            imgAttachView = new ImageView(mContext);
            imgAttachView.setClickable(true);
            imgAttachView
                    .setLayoutParams(new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT));
        } else {
            imgAttachView = (ImageView) convertView;
        }
        // Reset first because a recycled view may have been a hidden add cell or may still hold a
        // video frame as its background.
        imgAttachView.setVisibility(View.VISIBLE);
        imgAttachView.setImageBitmap(null);
		imgAttachView.setBackgroundResource(0);
        imgAttachView.setTag(position);
        if (position < attachments.size()) {
            imgAttachView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            StatusAttachment attachment = attachments.get(position);

            if(attachment.getType() == StatusAttachment.AttachmentType.IMAGE){
                String url = remoteThumb ? attachments.get(position).getThumbUrl() :
                        ("file://" + attachments.get(position).getThumbUrl());
                ImageLoaderUtils.displayImageWithCompatCallback(mContext,
                        url,
                        imgAttachView,
                        R.drawable.dm_img_forpic_normal,
                        R.drawable.dm_img_forpic_normal,
                        new ImageLoadListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {

                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                // Fires only for a loaded image thumbnail. Failures and video
                                // thumbnails never reach this listener.
                                if(null != loadListener){
                                    loadListener.onComplete();
                                }
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view) {
                            }
                        });

            }else if (attachment.getType() == StatusAttachment.AttachmentType.VIDEO) {
                // Overrides the CENTER_CROP set just above for video cells.
                imgAttachView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                // Final copy so the anonymous load callback can reach the view.
                final ImageView targetView = imgAttachView;

                ImageLoaderUtils.displayImageWithCompatCallback(mContext,
                        attachments.get(position).getThumbUrl(),
                        imgAttachView,
                        R.drawable.image_default_pic,
                        R.drawable.image_default_pic,
                        new ImageLoadListener() {
                            @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                BitmapDrawable bitmapDrawable = new BitmapDrawable(mContext.getResources(),loadedImage);
                                // Sets the frame as the background. The setBackgroundResource(0)
                                // near the top clears it when the view is reused.
                                targetView.setBackground(bitmapDrawable);
                            }

                    @Override
                    public void onLoadingFailed(String imageUri, View view) {
                    }
                });
            }
        } else {
            // trailing slot shows the "add" icon
            imgAttachView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imgAttachView.setImageResource(iconId);
            // INVISIBLE keeps the add cell's space in the grid. The GONE below takes precedence
            // when hideAttachments is set.
            if(getFirstType() == StatusAttachment.AttachmentType.VIDEO){
                imgAttachView.setVisibility(View.INVISIBLE);
            }

            if(hideAttachments){
                imgAttachView.setVisibility(View.GONE);
            }
        }
        return imgAttachView;
    }

    public interface LoadListener{
        void onComplete();
    }
}
