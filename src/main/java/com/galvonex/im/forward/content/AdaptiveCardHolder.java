/*
 * Shows the forward preview for a first message whose msgType is 21: its text, an optional local
 * preview image, and an arrow when the text is cut off. initView inflates the layout, sizes the
 * preview image and stores the context. bindMessages needs that context and only reads the first
 * message. Tapping truncated text calls the listener's onBackClick, and tapping the image opens a
 * single-picture preview.
 */
package com.galvonex.im.forward.content;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.text.Layout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.util.DensityUtils;
import com.dornemex.eas.eclite.model.SendMessageItem;
import com.galvonex.im.forward.contract.ForwardClickListener;
import com.galvonex.im.forward.contract.ForwardContentContract;
import com.galvonex.ui.activity.SinglePicturePreviewActivity;

import java.io.File;
import java.util.List;

public class AdaptiveCardHolder implements ForwardContentContract {
    /**
     * Set in initView. bindMessages does nothing while it is null or not an Activity.
     */
    private Context context;
    private ImageView previewImage;
    private ImageView arrowView;
    private TextView contentText;
    /**
     * May be null. It is read only when the text is tapped, so it can be set after binding.
     */
    private ForwardClickListener contentListener;

    /**
     * 根据实际可用宽度，计算文本是否会发生省略号
     */
    public static boolean isTextEllipsized(TextView textView) {
        if (textView == null) {
            return false;
        }
        TextUtils.TruncateAt ellipsize = textView.getEllipsize();
        // 如果未设置省略号，或者是跑马灯模式，则直接判定为false
        if (ellipsize == null || TextUtils.TruncateAt.MARQUEE.equals(ellipsize)) {
            return false;
        }
        // Reads the laid-out result instead of measuring: true when any line reports ellipsized
        // characters. Before layout getLayout can be null, and then the answer is false.
        Layout layout = textView.getLayout();
        if (layout == null) {
            return false;
        }
        for (int i = 0; i < layout.getLineCount(); i++) {
            if (layout.getEllipsisCount(i) > 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void initView(Context context, FrameLayout container) {
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.forward_adaptive_card_content, container, true);
        previewImage = view.findViewById(R.id.iv_card_preview);
        arrowView = view.findViewById(R.id.iv_arrow);
        contentText = view.findViewById(R.id.tv_content);

        //预览图高度按可用宽度的 10:22 计算
        int width = (int) (Resources.getSystem().getDisplayMetrics().widthPixels * 0.85f - DensityUtils.dip2px(context, 56));
        // Width comes from the whole screen, not the container. Example: a 1080 px screen at
        // density 3 gives 1080 * 0.85 - 168 = 750 px, so the height is 750 * 10 / 22 = 340 px
        // after truncation.
        int newHeight = (int) (width * 10.0f / 22.0f);

        ViewGroup.LayoutParams params = previewImage.getLayoutParams();
        params.height = newHeight;
        previewImage.setLayoutParams(params);

    }

    @Override
    public void setClickListener(ForwardClickListener contentListener) {
        this.contentListener = contentListener;
    }

    /**
     * Only a first item with msgType 21 is shown. Any other first item leaves the views as
     * inflated.
     */
    @Override
    public void bindMessages(final List<SendMessageItem> messageItems) {

        // initView must run first because it stores the context. A non-Activity context shows
        // nothing.
        if (context == null || !(context instanceof Activity)) {
            return;
        }
        if (messageItems == null || messageItems.size() == 0 || messageItems.get(0) == null) {
            return;
        }

        if (messageItems.get(0).msgType == 21) {
            final SendMessageItem firstItem = messageItems.get(0);
            contentText.setText(firstItem.content);
            // Deferred with post so the ellipsis check runs on a later turn of the UI thread, once
            // the new text has a layout. Run at once, it could read the old layout or none.
            contentText.post(new Runnable() {
                @Override
                public void run() {
                    boolean ellipsized = isTextEllipsized(contentText);
                    arrowView.setVisibility(ellipsized ? View.VISIBLE : View.GONE);
                    View.OnClickListener listener = null;
                    if (ellipsized) {
                        listener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (contentListener != null) {
                                    contentListener.onBackClick();
                                }
                            }
                        };

                    }
                    // Passing null when the text fits removes a listener left from an earlier
                    // bind.
                    contentText.setOnClickListener(listener);
                }
            });

            String previewImageUrl = firstItem.localPath;
            // localPath is a file path; an empty one hides the image.
            if (TextUtils.isEmpty(previewImageUrl)) {
                previewImage.setVisibility(View.GONE);
            } else {
                previewImage.setVisibility(View.VISIBLE);
                ImageLoaderUtils.displayFileImage(context,new File(previewImageUrl), 0, previewImage);

                previewImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SinglePicturePreviewActivity.start(context, firstItem.localPath);
                    }
                });
            }
        }
    }

    /**
     * This holder does not show group info.
     */
    @Override
    public void setGroupInfo(boolean isRobot, String groupTitle) {
    }
}
