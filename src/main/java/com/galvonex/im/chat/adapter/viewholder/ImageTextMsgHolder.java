/*
 * Binds a rich news message card. The first attachment supplies the title, an optional cover
 * image, the summary text and the click target; when model is 4, up to three action buttons are
 * built below it. The constructor fixes the image's aspect ratio through ConstraintLayout's
 * dimensionRatio using getImageRatio, whose value is computed once and kept in a static field
 * shared by every holder. bindNews resets all views first because the holder is reused across
 * messages, and returns early for messages without paramJson or without attachments.
 */
package com.galvonex.im.chat.adapter.viewholder;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.load.Transformation;
import com.jgxxjs.yzj.R;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.util.DensityUtils;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.eas.eclite.model.ModelButton;
import com.dornemex.eas.eclite.model.SendMessageItem;
import com.dornemex.eas.eclite.ui.image.lib.ImageUitls;
import com.galvonex.config.FeatureConfigsManager;
import com.galvonex.im.chat.adapter.action.UrlClickHandler;
import com.galvonex.im.chat.adapter.data.ContentHolder;
import com.galvonex.im.chat.adapter.data.MsgViewContext;
import com.galvonex.im.chat.entity.ImageTextMsgEntity;
import com.galvonex.log.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import transformations.CenterCropTransformation;
import transformations.RoundedCornersTransformation;

public class ImageTextMsgHolder extends ContentHolder {

    private View newsView;
    private TextView titleView;
    private ImageView imageView;
    private TextView contentView;
    private View buttonView;
    private LinearLayout buttonContainer;

    private UrlClickHandler.ImageTextActionListener newsListener;
    private Activity activity;
    /**
     * Shared by all instances and set on first use, so a later change to the feature config is not
     * picked up once it holds a value.
     */
    private static String cachedRatio;
    /**
     * Center crop, then round only the top corners by 6dp; applied to every cover image load.
     */
    private Transformation[] transformations;

    public ImageTextMsgHolder(Activity activity, View itemView, UrlClickHandler.ImageTextActionListener listener) {
        super(itemView);

        this.newsListener = listener;
        this.activity = activity;

        newsView = itemView.findViewById(R.id.single_news_view);
        titleView = (TextView) itemView.findViewById(R.id.single_news_title);
        imageView = (ImageView) itemView.findViewById(R.id.single_news_img);
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) imageView.getLayoutParams();
        // "h,R:1" makes the height follow the width. For example, a ratio of 1.80 gives a height
        // of width / 1.8.
        lp.dimensionRatio = "h," + getImageRatio() + ":1";

        contentView = (TextView) itemView.findViewById(R.id.single_news_content);
        buttonView = itemView.findViewById(R.id.single_news_btn_view);
        buttonContainer = (LinearLayout) itemView.findViewById(R.id.single_news_all_btn_view);

        int dip6 = DensityUtils.dip2px(activity, 6f);
        transformations = new Transformation[]{new CenterCropTransformation(activity), new
                RoundedCornersTransformation
                (activity, dip6, 0, RoundedCornersTransformation.CornerType.TOP)};
    }

    /**
     * Reads the publicAccountPictureWH feature value, falling back to 1.8 when parsing fails. It
     * formats the value with two decimals in Locale.US, so the separator is always a dot: a config
     * value of "2" yields "2.00", and "abc" yields "1.80".
     */
    public static String getImageRatio() {
        if (cachedRatio == null) {
            float ratio = 1.8f;
            try {
                String strRatio = FeatureConfigsManager.getInstance().getString("publicAccountPictureWH",
                        "1.8");
                ratio = Float.parseFloat(strRatio);
            } catch (Exception e) {
                e.printStackTrace();
            }
            cachedRatio = String.format(Locale.US, "%.2f", ratio);
        }
        return cachedRatio;
    }

    /**
     * bind news message.
     *
     * @param newsEntity the entity.
     */
    public void bindNews(final ImageTextMsgEntity newsEntity, final MsgViewContext context) {
        if (newsEntity == null) {
            return;
        }
        // context is dereferenced here without a check, so callers pass a non-null MsgViewContext.
        newsView.setOnLongClickListener(context.longClickListener);
        // Clears everything a previous message may have left on this reused holder before deciding
        // what to show.
        buttonContainer.removeAllViews();
        newsView.setVisibility(View.VISIBLE);
        newsView.setOnClickListener(null);
        buttonView.setVisibility(View.GONE);
        // Without paramJson, the card falls back to the unknown-type string, formatted with the
        // raw content, in both the title and the body.
        if (null == newsEntity.paramJson) {
            titleView.setText(activity.getString(R.string.chat_message_type_unkonw, newsEntity.content));
            contentView.setText(activity.getString(R.string.chat_message_type_unkonw, newsEntity.content));
            contentView.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
            return;
        }
        imageView.setVisibility(View.VISIBLE);
        // An empty or missing attachment list leaves a blank card with only the empty title view
        // visible.
        if (newsEntity.attaches == null ||
                newsEntity.attaches.size() < 1) {
            titleView.setText(null);
            contentView.setText(null);
            contentView.setVisibility(View.GONE);
            imageView.setVisibility(View.GONE);
            return;
        }
        try {
            ImageUitls.ImageStatus imageStatus = ImageUitls.ImageStatus.NEWS;
            boolean picEmpty = false;
            // model 1 suppresses the cover picture even when an address exists.
            if (1 == newsEntity.model) {
                picEmpty = true;
            }
            // The emptiness test uses picUrl, while the address actually loaded is imageUrl; the
            // attachment's imageStatus is set to NEWS before loading.
            if (!StringUtils2.isEmpty(newsEntity.attaches.get(0).picUrl) && !picEmpty) {
                newsEntity.attaches.get(0).imageStatus = imageStatus;
                ImageLoaderUtils.displayImage(activity, newsEntity.attaches.get(0).imageUrl
                        , imageView
                        , R.drawable.layer_list_img_placeho_top_corners, transformations);
            } else {
                imageView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // Image setup errors are only logged, so the text parts still bind.
            Logger.e(e.getMessage());
        }

        titleView.setText(newsEntity.attaches.get(0).title);

        if (!TextUtils.isEmpty(newsEntity.attaches.get(0).date)) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                Date d = sdf.parse(newsEntity.attaches.get(0).date);
                sdf.format(d);
            } catch (Exception e) {

            }
        }
        String text = newsEntity.attaches.get(0).text;
        if (TextUtils.isEmpty(text)) {
            contentView.setText(null);
            contentView.setVisibility(View.GONE);
        } else {
            contentView.setText(text);
            contentView.setVisibility(View.VISIBLE);
        }
        // Tapping the card opens the first attachment's url with its appid, passing index 0.
        newsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (newsListener != null && newsEntity.attaches != null && newsEntity.attaches.size() > 0) {
                    newsListener.openUrl(newsEntity.attaches.get(0).url
                            , newsEntity.attaches.get(0).appid
                            , newsEntity
                            , 0);
                }
            }
        });
        // Action buttons exist only for model 4, and the container is emptied again before it is
        // refilled.
        if (newsEntity.model == 4) {

            List<ModelButton> btnList = newsEntity.attaches.get(0).buttons;
            buttonContainer.removeAllViews();
            if (btnList == null || btnList.isEmpty()) {
                return;
            }
            boolean isFirst = true;
            int i = 0;
            for (final ModelButton button : btnList) {
                // i is incremented before the test, so the fourth and later buttons are skipped
                // and at most three are shown.
                if (++i > 3) {
                    break;
                }
                // A 1px-wide divider goes before every button except the first.
                if (!isFirst) {
                    View divView = new View(activity);
                    LinearLayout.LayoutParams divLp = new LinearLayout.LayoutParams(1,
                            ViewGroup.LayoutParams.MATCH_PARENT);
                    divView.setBackgroundResource(R.drawable.dm_img_public_div_normal);
                    buttonContainer.addView(divView, divLp);
                }
                TextView eventTv = new TextView(activity);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams
                        .MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Equal weights split the row evenly among the buttons.
                lp.weight = 1;
                eventTv.setLayoutParams(lp);
                eventTv.setGravity(Gravity.CENTER);
                eventTv.setText(button.getTitle());
                eventTv.setTextColor(activity.getResources().getColor(R.color.list_item_dept));
                // An event string takes precedence over a url, and a button with neither is still
                // shown but does nothing when tapped.
                if (!StringUtils2.isEmpty(button.getEvent())) {
                    eventTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (newsListener != null) {
                                // Tapping sends a new message of type 9 to the current group and
                                // user, whose param carries the button's event string as
                                // eventData.
                                SendMessageItem msg = new SendMessageItem();
                                msg.groupId = context.groupId;
                                msg.toUserId = context.userId;
                                msg.msgType = 9;
                                msg.content = button.getTitle();
                                msg.param = String.format("{'eventKey':'click','eventData':'%s'}", button
                                        .getEvent());
                                newsListener.sendMessage(msg);
                            }
                        }
                    });
                } else if (!StringUtils2.isEmpty(button.getUrl())) {
                    eventTv.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            if (newsListener != null) {
                                String title;
                                // The page title is the attachment title, or the button title when
                                // that is empty.
                                if (!TextUtils.isEmpty(newsEntity.attaches.get(0).title)) {
                                    title = newsEntity.attaches.get(0).title;
                                } else {
                                    title = button.getTitle();
                                }
                                newsListener.openAppUrl(button.getUrl(), title, button.getAppid(), newsEntity);
                            }
                        }
                    });
                }
                buttonContainer.addView(eventTv);
                isFirst = false;
                // The button row becomes visible as soon as one button is added, so an empty
                // button list keeps it hidden.
                buttonView.setVisibility(View.VISIBLE);
            }
        }
    }
}
