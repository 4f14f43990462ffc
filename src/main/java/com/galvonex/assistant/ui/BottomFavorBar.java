/*
 * Shows up to two feedback icons under an answer card. onFinishInflate caches the bar and both
 * image views, and bind fills them from the item's feedback buttons; entries after the second are
 * ignored. A tap builds a ButtonClick from the tapped button and hands it to AssistantUi. It then
 * swaps in that button's highlight logo and disables or hides icons so the card cannot be rated
 * again from this view.
 */
package com.galvonex.assistant.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jgxxjs.yzj.R;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.util.ResourceUtils;
import com.galvonex.assistant.business.AssistantUi;
import com.galvonex.assistant.net.items.VoiceResultItem;
import com.galvonex.assistant.net.model.ButtonClick;
import com.galvonex.assistant.net.model.CardClickTextBean;

import java.util.List;

/**
 * 卡片底部自定义点赞样式
 */
public class BottomFavorBar extends LinearLayout {

    /**
     * These are looked up in onFinishInflate and stay null until inflation finishes, so bind must
     * come after it.
     */
    private View favorBarView;
    private ImageView likeButton1;
    private ImageView likeButton2;

    public BottomFavorBar(Context context) {
        super(context);
    }

    public BottomFavorBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomFavorBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        likeButton1 = findViewById(R.id.iv_like_btn1);
        likeButton2 = findViewById(R.id.iv_like_btn2);
        favorBarView = findViewById(R.id.bottomFavorBar);
    }

    public void bind(final VoiceResultItem item, final AssistantUi assistantHelper) {
        final List<CardClickTextBean> feedbackButtons = item.getFeedbackButton();
        // 如果没有点赞按钮
        if (ResourceUtils.isEmpty(feedbackButtons)) {
            // A null or empty list hides the bar and both icons, then returns before any listener
            // is set.
            favorBarView.setVisibility(GONE);
            likeButton1.setVisibility(GONE);
            likeButton2.setVisibility(GONE);
            return;
        }
        favorBarView.setVisibility(VISIBLE);
        // A click below disables one button, so bind enables both again when it is called again on
        // the same view.
        likeButton1.setEnabled(true);
        likeButton2.setEnabled(true);
        likeButton1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonClick(feedbackButtons, 0, item, assistantHelper);
            }
        });
        // 点赞条件：1、点赞按钮的个数是1个 2、点赞按钮不少于2个
        if (feedbackButtons.size() == 1) {
            likeButton2.setVisibility(GONE);
            likeButton1.setVisibility(VISIBLE);
            ImageLoaderUtils.displayImageWithDefault(getContext(), feedbackButtons.get(0).getLogo(),
                    likeButton1, R.drawable.transparent_background);
        } else {
            likeButton1.setVisibility(VISIBLE);
            likeButton2.setVisibility(VISIBLE);
            ImageLoaderUtils.displayImageWithDefault(getContext(), feedbackButtons.get(0).getLogo(),
                    likeButton1, R.drawable.transparent_background);
            ImageLoaderUtils.displayImageWithDefault(getContext(), feedbackButtons.get(1).getLogo(),
                    likeButton2, R.drawable.transparent_background);
            likeButton2.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onButtonClick(feedbackButtons, 1, item, assistantHelper);
                }
            });
        }
    }

    private void onButtonClick(List<CardClickTextBean> feedbackButtons, int position,
                                  VoiceResultItem item, AssistantUi assistantHelper) {
        // position is 0 or 1, set by the listeners in bind, and the list is non-empty there.
        CardClickTextBean bean = feedbackButtons.get(position);
        // 造一个ButtonClickItem
        ButtonClick buttonClickItem = new ButtonClick();
        buttonClickItem.setEventType(bean.getEventType());
        buttonClickItem.setEventData(bean.getEventData());
        // The card's message id links the event to this answer; needScroll is always true here.
        buttonClickItem.setId(item.getMsgId());
        buttonClickItem.setNeedScroll(true);
        buttonClickItem.setShowLoading(bean.isShowLoading());
        // With a null helper no event is sent, but the icons below still change.
        if (assistantHelper != null) {
            assistantHelper.dispatchButtonClick(buttonClickItem);
        }
        ImageLoaderUtils.displayImageWithDefault(getContext(), bean.getHighLightLogo(),
                position == 0 ? likeButton1 : likeButton2, R.drawable.transparent_background);
        // With two buttons, tapping the first disables it with its highlight logo and makes the
        // second INVISIBLE, which keeps its space. With one button, the second stays GONE. Tapping
        // the second disables it and removes the first with GONE.
        if (position == 0) {
            likeButton1.setEnabled(false);
            likeButton2.setVisibility(feedbackButtons.size() == 1 ? GONE : INVISIBLE);
        } else {
            likeButton2.setEnabled(false);
            likeButton1.setVisibility(GONE);
        }
    }
}
