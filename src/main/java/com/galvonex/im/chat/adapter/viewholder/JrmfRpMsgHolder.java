/*
 * Shows the message's redMessage text as a single clickable title line, and hides the exclusive
 * and reward sections once in the constructor. bindRedPaper sets the text and forwards each tap,
 * with the view and entity, to the listener given at construction.
 */
package com.galvonex.im.chat.adapter.viewholder;

import android.view.View;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.galvonex.im.chat.adapter.action.ChatMsgClickHub;
import com.galvonex.im.chat.adapter.data.ContentHolder;
import com.galvonex.im.chat.entity.JrmfRpMsgEntity;

/**
 * Description :金融魔方红包View.
 */
public class JrmfRpMsgHolder extends ContentHolder {

    private TextView titleView;

    private ChatMsgClickHub.JrmfRpActionListener<View, JrmfRpMsgEntity> redPaperListener;

    public JrmfRpMsgHolder(View itemView , ChatMsgClickHub.JrmfRpActionListener<View, JrmfRpMsgEntity> listener) {
        super(itemView);
        titleView = itemView.findViewById(R.id.xtchating_item_msg_redpaper_title);
        titleView.setVisibility(View.VISIBLE);
        itemView.findViewById(R.id.xtchating_item_msg_exclusive_redpaper).setVisibility(View.GONE);
        itemView.findViewById(R.id.reward_layout).setVisibility(View.GONE);
        this.redPaperListener = listener;
    }

    public void bindRedPaper(final JrmfRpMsgEntity entity) {
        titleView.setText(entity.redMessage);
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is used without a null check, so a tap relies on one having been
                // passed to the constructor.
                redPaperListener .dispatch(view , entity);
            }
        });
    }
}
