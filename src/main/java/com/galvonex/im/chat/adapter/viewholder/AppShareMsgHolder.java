/*
 * Binds an app-share message into its card view. Without paramJson the card is hidden. Otherwise
 * the params are parsed, the title and footer are set, and the entity is stored as the click
 * target's tag. All optional views are then reset to GONE before one of three styles turns its own
 * views back on: customStyle 1 shows an icon with two text lines, 2 shows an icon and a content
 * image, and anything else shows summary text and a thumbnail, with a special reward image for one
 * fixed lightAppId. The click listener reads the entity back from the tag and passes it to
 * onShare.
 */
package com.galvonex.im.chat.adapter.viewholder;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.Transformation;
import com.jgxxjs.yzj.R;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.util.StringUtils2;
import com.galvonex.im.chat.adapter.action.AppShareHandler;
import com.galvonex.im.chat.adapter.data.ContentHolder;
import com.galvonex.im.chat.entity.AppShareMsgEntity;

public class AppShareMsgHolder extends ContentHolder {
    /**
     * Not the row root but the share_msg_layout child, which receives clicks and carries the
     * entity as its tag.
     */
    private View itemView;
    private TextView titleView;
    private TextView contentView;
    private ImageView appImage;
    private View shareAppView;
    private TextView footerText;
    private ImageView footerLogo;
    private ImageView smallIconView;
    private TextView primaryView;
    private TextView secondaryView;
    private ImageView contentIconView;
    private Activity activity;
    private View topLine;
    private AppShareHandler.AppShareActionListener clickListener;

    /**
     * All views are looked up once here, and bind calls them without null checks, so every id must
     * exist in the inflated layout.
     */
    public AppShareMsgHolder(Activity activity,
                             View view,
                             AppShareHandler.AppShareActionListener clickListener) {
        super(view);
        this.clickListener = clickListener;
        this.activity = activity;
        shareAppView = view.findViewById(R.id.chatcontent_share_app);
        appImage = (ImageView) view
                .findViewById(R.id.share_app_img);
        titleView = (TextView) view
                .findViewById(R.id.share_title);
        contentView = (TextView) view
                .findViewById(R.id.share_content);
        footerText = (TextView) view
                .findViewById(R.id.chatting_share_footer_text);
        footerLogo = (ImageView) view.findViewById(R.id.chatting_share_footer_logo);
        smallIconView = (ImageView) view.findViewById(R.id.smallIcon);
        primaryView = (TextView) view.findViewById(R.id.primaryContent);
        secondaryView = (TextView) view.findViewById(R.id.secondaryContent);
        contentIconView = (ImageView) view.findViewById(R.id.contentIcon);
        topLine = view.findViewById(R.id.top_line);
        itemView = view.findViewById(R.id.share_msg_layout);
    }

    public void bind(final AppShareMsgEntity entity) {
        // Without paramJson nothing is bound, so the share view is hidden.
        if (entity == null || entity.paramJson == null) {
            shareAppView.setVisibility(View.GONE);
            return;
        }
        shareAppView.setVisibility(View.VISIBLE);
        // When no frame holder is present, the bubble background is left unchanged.
        if (getFrameHolder() != null) {
            getFrameHolder().setBubbleBackground(shareAppView, entity);
        }
        // Runs before any of the parsed fields below are read.
        entity.parseParam();

        titleView.setText(TextUtils.isEmpty(entity.title) ? "" : entity.title);
        // With a blank app name the footer is hidden, though its text is still reset to the
        // app_link string.
        if (!StringUtils2.isBlank(entity.appName)) {
            footerText.setVisibility(View.VISIBLE);
            footerLogo.setVisibility(View.VISIBLE);

            footerText.setText(entity.appName + "");
        } else {
            footerText.setVisibility(View.GONE);
            footerLogo.setVisibility(View.GONE);
            footerText.setText(R.string.app_link);
        }

        // The click handler reads the entity from the tag at click time, so it always gets the
        // entity most recently bound to this view.
        itemView.setTag(entity);
        itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    AppShareMsgEntity msgEntity = (AppShareMsgEntity) v.getTag();
                    clickListener.onShare(msgEntity);
                }
            }
        });

        // Every optional view is hidden first so each style branch only needs to show its own
        // views; otherwise a recycled row could keep views from its previous style.
        smallIconView.setVisibility(View.GONE);
        primaryView.setVisibility(View.GONE);
        secondaryView.setVisibility(View.GONE);
        contentView.setVisibility(View.GONE);
        appImage.setVisibility(View.GONE);
        contentIconView.setVisibility(View.GONE);
        topLine.setVisibility(View.GONE);

        //是否是图文样式
        if (entity.customStyle == 1) {
            topLine.setVisibility(View.VISIBLE);
            smallIconView.setVisibility(View.VISIBLE);
            primaryView.setVisibility(View.VISIBLE);
            secondaryView.setVisibility(View.VISIBLE);
            // In style 1 each text line is hidden when its content is empty, so with both empty
            // only the top line and the small icon remain.
            if (!TextUtils.isEmpty(entity.primaryContent)) {
                primaryView.setVisibility(View.VISIBLE);
                primaryView.setText(entity.primaryContent);
            } else {
                primaryView.setVisibility(View.GONE);
                primaryView.setText("");
            }
            if (!TextUtils.isEmpty(entity.appParamContent)) {
                secondaryView.setVisibility(View.VISIBLE);
                secondaryView.setText(entity.appParamContent);
            } else {
                secondaryView.setVisibility(View.GONE);
                secondaryView.setText("");
            }
            ImageLoaderUtils.displayDataOrUrl(activity, entity.thumbUrl, smallIconView, 0);
        } else if (entity.customStyle == 2) {
            //直接渲染icon
            topLine.setVisibility(View.VISIBLE);
            smallIconView.setVisibility(View.VISIBLE);
            ImageLoaderUtils.displayDataOrUrl(activity, entity.thumbUrl, smallIconView, 0);

            contentIconView.setVisibility(View.VISIBLE);
            // The content image is loaded with no transformations.
            ImageLoaderUtils.displayImage((Context) activity, entity.contentUrl, contentIconView, 0, (Transformation[]) null);
        } else {
            //常规的
            contentView.setVisibility(View.VISIBLE);
            appImage.setVisibility(View.VISIBLE);

            contentView
                    .setText(TextUtils.isEmpty(entity.appParamContent) ? "" : entity.appParamContent);
            //礼物的
            if (TextUtils.equals(entity.lightAppId, "10137") && entity.title.contains(activity.getString(R.string.reward_im))) {
                ImageLoaderUtils.displayResource(activity, R.drawable.reward_gif, appImage, 0);
                return;
            }
            // Otherwise the thumbnail, given as inline data or a URL, is shown.
            ImageLoaderUtils.displayDataOrUrl(activity, entity.thumbUrl, appImage, 0);
        }
    }
}
