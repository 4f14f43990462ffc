/*
 * Fills a chat banner from a ChatBannerBean and lets the user expand or collapse its content
 * section. bind either reuses the view already inside the R.id.chat_banner container or inflates a
 * new one. It then fills in the title, time, sender and either text or image content, and wires
 * the banner and arrow click handlers. The line and content views are kept in fields, so bind must
 * run before expand, collapse or a banner click. dismiss empties the container so the next bind
 * inflates again.
 */
package com.galvonex.im.chat.view;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.dao.PersonCacheHelper;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.ui.view.ChatBannerListener;
import com.melvenix.android.util.ImageCaptureUtil;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.galvonex.domain.ChatBannerBean;

import java.text.SimpleDateFormat;

public class ChatBannerController {
    private Activity mAct;
    private View lineView;
    private View contentView;
    /**
     * Set true by bind and expand and false by collapse; the arrow handler reads the content
     * view's visibility instead of this flag.
     */
    private boolean expanded;

    public ChatBannerController(Activity act) {
        mAct = act;
    }

    public void bind(ChatBannerBean banner, ChatBannerListener listener) {
        final ViewGroup rootLayout = mAct.findViewById(R.id.chat_banner);

        // Because an existing child is reused, any field whose bean value is empty below keeps the
        // text from an earlier bind instead of being cleared.
        View rootView = rootLayout.getChildCount() == 0 ?
                LayoutInflater.from(mAct).inflate(R.layout.chat_banner, rootLayout, false) :
                rootLayout.getChildAt(0);

        View bannerLayout = rootView.findViewById(R.id.banner_layout);
        final ImageView icon = rootView.findViewById(androidx.media.R.id.icon);
        TextView titleText = rootView.findViewById(androidx.media.R.id.title);
        TextView senderText = rootView.findViewById(R.id.sender);
        TextView timeText = rootView.findViewById(androidx.media.R.id.time);
        lineView = rootView.findViewById(R.id.line);
        contentView = rootView.findViewById(R.id.content);
        TextView primaryContentText = rootView.findViewById(R.id.primaryContent);
        TextView secondaryContentText = rootView.findViewById(R.id.secondaryContent);
        final ImageView contentIcon = rootView.findViewById(R.id.contentIcon);

        bannerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The second argument is true when the content section is currently collapsed
                    // (GONE).
                    listener.onBannerClick(banner, contentView.getVisibility() == View.GONE, contentView);
                }
            }
        });

        banner.parseParam();
        if (!TextUtils.isEmpty(banner.getTitle()))
            titleText.setText(banner.getTitle());
        if (!TextUtils.isEmpty(banner.getCreateTime())) {
            try {
                // createTime must be a numeric string of epoch milliseconds; a non-numeric value
                // throws NumberFormatException, which is swallowed and leaves the time text
                // unchanged.
                String timeStr = new SimpleDateFormat("MM-dd HH:mm")
                        .format(Long.valueOf(banner.getCreateTime()));
                timeText.setText(TextUtils.isEmpty(timeStr) ? "" : timeStr);
            } catch (Exception e) {
                // ignore
            }
        }
        if (!TextUtils.isEmpty(banner.getPersonId())) {
            PersonDetail p = PersonCacheHelper.getInstance().getPersonDetail(banner.getPersonId());
            // The name comes only from the local person cache, so an id that is not cached shows
            // an empty sender.
            senderText.setText(p != null ? p.name : "");
        }

        // With no content URL the two text lines are shown and the image is hidden; otherwise the
        // texts are hidden and the image is shown.
        if (TextUtils.isEmpty(banner.getContentUrl())) {
            primaryContentText.setVisibility(View.VISIBLE);
            secondaryContentText.setVisibility(View.VISIBLE);
            contentIcon.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(banner.getPrimaryContent()))
                primaryContentText.setText(banner.getPrimaryContent());
            if (!TextUtils.isEmpty(banner.getContent()))
                secondaryContentText.setText(banner.getContent());
        } else {
            primaryContentText.setVisibility(View.GONE);
            secondaryContentText.setVisibility(View.GONE);
            contentIcon.setVisibility(View.VISIBLE);
            ImageLoaderUtils.displayImageWithSizeDefault(mAct, banner.getContentUrl(),
                    icon, true, new ImageLoaderUtils.SizeCallback() {
                @Override
                public void onSizeReady(int w, int h, int parentW, int parentH) {
                    // The content image is loaded into contentIcon, with a placeholder, only after
                    // the size callback fires.
                    ImageLoaderUtils.displayImageWithDefault(mAct, banner.getContentUrl(),
                            contentIcon, R.drawable.common_img_place_pic);
                }
            });
        }
        // Runs in both branches and draws the thumbnail into icon with corners rounded by 2 dp
        // converted to pixels.
        ImageLoaderUtils.displayRoundedImageCorner(mAct, banner.getThumbUrl(),
                icon, 0, ImageCaptureUtil.dip2px(mAct, 2.0F));

        rootView.findViewById(R.id.arrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (contentView.getVisibility() == View.VISIBLE) {
                    collapse();
                } else {
                    expand();
                }
            }
        });

        // This is still true only when rootView was just inflated, so a reused view is never added
        // twice.
        if (rootLayout.getChildCount() == 0) {
            // Inflating against rootLayout gave rootView layout params from that parent, so this
            // cast holds only when the chat_banner container is a LinearLayout.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) rootView.getLayoutParams();
            lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
            rootView.setLayoutParams(lp);
            rootLayout.addView(rootView);
        }
        expanded = true;
    }

    public void expand() {
        lineView.setVisibility(View.VISIBLE);
        contentView.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(mAct, R.anim.in_from_top);
        contentView.startAnimation(animation);
        expanded = true;
    }

    public void collapse() {
        lineView.setVisibility(View.GONE);
        contentView.setVisibility(View.GONE);
        Animation animation = AnimationUtils.loadAnimation(mAct, R.anim.out_from_bottom);
        contentView.startAnimation(animation);
        expanded = false;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void dismiss() {
        final ViewGroup rootLayout = mAct.findViewById(R.id.chat_banner);
        // Removing all children makes the next bind take the inflate path.
        rootLayout.removeAllViews();
    }
}
