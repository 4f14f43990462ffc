/*
 * Lays out a multi-article news message. The first attachment fills a large top card with a
 * rounded image and a title, and each later attachment is inflated as a row in newsItemContainer.
 * The constructor fixes the top image's aspect ratio and builds the image transformations once,
 * and every bind reuses them. bindImageText clears the rows from the previous bind before adding
 * new ones. It tags each clickable view with its attachment's position, so the listener gets the
 * url, appid, entity and index of the tapped article, while long clicks go to the shared listener
 * in MsgViewContext.
 */
package com.galvonex.im.chat.adapter.viewholder;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.jgxxjs.yzj.R;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.util.DensityUtils;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.eas.eclite.ui.image.lib.ImageUitls;
import com.galvonex.im.chat.adapter.action.UrlClickHandler;
import com.galvonex.im.chat.adapter.data.MsgViewContext;
import com.galvonex.im.chat.adapter.data.ContentHolder;
import com.galvonex.im.chat.entity.ImageTextMsgAttach;
import com.galvonex.im.chat.entity.ImageTextMsgEntity;
import com.galvonex.log.Logger;

import transformations.CenterCropTransformation;
import transformations.RoundedCornersTransformation;

public class MultiImageTextHolder extends ContentHolder {
    private UrlClickHandler.ImageTextActionListener listener;
    private Activity activity;

    public View topView;
    public ImageView topImageView;
    public TextView topTitleView;
    public LinearLayout newsItemContainer;
    public View newsView;
    private final Transformation[] transformations;

    public MultiImageTextHolder(Activity activity, View itemView, UrlClickHandler.ImageTextActionListener listener) {
        super(itemView);
        this.listener = listener;
        this.activity = activity;

        newsView = itemView.findViewById(R.id.multi_news_view);
        topView = itemView.findViewById(R.id.multi_news_topview);
        topImageView = itemView.findViewById(R.id.multi_news_top_img);
        ConstraintLayout.LayoutParams constraintLayoutParams = (ConstraintLayout.LayoutParams) topImageView.getLayoutParams();
        // The "h," prefix makes ConstraintLayout derive the height from the width at the ratio
        // from ImageTextMsgHolder. A ratio of 2 gives a 300px-wide image a height of 150px.
        constraintLayoutParams.dimensionRatio = "h," + ImageTextMsgHolder.getImageRatio() + ":1";
        topTitleView = itemView.findViewById(R.id.multi_news_top_title);
        newsItemContainer = itemView.findViewById(R.id.multi_news_add_view);
        int cornerRadius = DensityUtils.dip2px(activity, 6.0f);
        // Only the top two corners are rounded, with a 6dp radius converted to pixels and a margin
        // of 0.
        transformations = new Transformation[]{
                new CenterCropTransformation(activity),
                new RoundedCornersTransformation(
                        activity,
                        cornerRadius,
                        0,
                        RoundedCornersTransformation.CornerType.TOP
                )
        };
    }

    public void bindImageText(final ImageTextMsgEntity imageTextEntity, MsgViewContext context) {
        if (imageTextEntity == null) {
            return;
        }
        // Without this, a reused holder would keep the rows from its previous bind and add new
        // ones after them.
        newsItemContainer.removeAllViews();
        topView.setVisibility(View.VISIBLE);

        int attachSize = imageTextEntity.attaches != null ? imageTextEntity.attaches.size() : 0;

        // The top card is filled only when there are two or more attachments, the same threshold
        // the row loop below uses.
        if (imageTextEntity.attaches != null && imageTextEntity.attaches.size() > 1) {
            ImageTextMsgAttach topAttach = imageTextEntity.attaches.get(0);
            try {
                ImageUitls.ImageStatus imageStatus = ImageUitls.ImageStatus.NEWS;
                // picUrl decides whether an image is shown, but the load reads imageUrl, after
                // imageStatus is stored on the attachment. With no picUrl, Glide.clear cancels any
                // request still bound to the recycled view and the drawable is removed, so the
                // previous message's image does not remain.
                if (!StringUtils2.isEmpty(topAttach.picUrl)) {
                    topAttach.imageStatus = imageStatus;
                    ImageLoaderUtils.displayImageWithTransformations(this.activity, topAttach.imageUrl,
                            topImageView, R.drawable.layer_list_img_placeho_top_corners, transformations);
                } else {
                    Glide.clear(topImageView);
                    topImageView.setImageDrawable(null);
                }
            } catch (Exception e) {
                Logger.e(e.getMessage());
            }


            topTitleView.setText(topAttach.title);
            topView.setTag(R.id.multi_msg_attach_index, 0);
            topView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The entity's list is read when the click happens, and the index comes
                        // from the tag, which is always 0 for the top card.
                        listener.openUrl(imageTextEntity.attaches.get(0).url, imageTextEntity.attaches.get(0).appid, imageTextEntity, (int) v.getTag(R.id.multi_msg_attach_index));
                    }
                }
            });
            topView.setOnLongClickListener(context.longClickListener);
        }
        if (attachSize >= 2) {
            // index counts from 1, and index 1 is skipped because the top card already shows the
            // first attachment. With three attachments, index 2 adds a row for attachment 1 tagged
            // 1 and index 3 adds a row for attachment 2 tagged 2, so each tag equals the
            // attachment's position in the list.
            int index = 1;
            for (ImageTextMsgAttach attach : imageTextEntity.attaches) {
                if (index != 1) {
                    LinearLayout ll = new LinearLayout(activity);
                    LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    ll.setLayoutParams(mLayoutParams);
                    ll.setOrientation(LinearLayout.VERTICAL);

                    // Inflating with a null root drops the layout params of the item layout's
                    // root. The wrapping LinearLayout gives each row a full-width, wrap-content
                    // slot instead.
                    View addedView = LayoutInflater.from(activity).inflate(R.layout.chatting_msg_multi_image_text_news_item, null);
                    ImageView contentImageView = addedView.findViewById(R.id.msg_news_item_img);
                    TextView summaryTextView = addedView.findViewById(R.id.msg_news_item_con);
                    TextView dateTextView = addedView.findViewById(R.id.msg_news_item_datetime);
                    try {
                        ImageUitls.ImageStatus imageStatus = ImageUitls.ImageStatus.NEWSITEM;
                        if (!StringUtils2.isEmpty(attach.picUrl)) {
                            attach.imageStatus = imageStatus;
                            // Rows use no placeholder and no transformations. A row without picUrl
                            // starts no load on its newly inflated image view.
                            ImageLoaderUtils.displayImageWithTransformations(this.activity, attach.imageUrl,
                                    contentImageView, 0, (Transformation[]) null);
                        }
                    } catch (Exception e) {
                        Logger.e(e.getMessage());
                    }

                    summaryTextView.setText(attach.text);
                    addedView.setTag(R.id.multi_msg_attach_index, index - 1);
                    addedView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.openUrl(attach.url, attach.appid, imageTextEntity, (int) v.getTag(R.id.multi_msg_attach_index));
                            }
                        }
                    });
                    addedView.setOnLongClickListener(context.longClickListener);
                    ll.addView(addedView);
                    newsItemContainer.addView(ll);
                }
                index++;
            }
        }
    }
}
