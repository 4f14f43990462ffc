/*
 * Binds a mini-program card message: the app icon and name, an optional title and content, a click
 * that passes the view and entity to the listener, and the bubble background. Unlike the app name,
 * an empty title or content hides its view with GONE instead of showing empty text. The card then
 * shows only the parts the message carries.
 */
package com.galvonex.im.chat.adapter.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.image.ImageLoaderUtils;
import com.galvonex.im.chat.adapter.action.MiniProgramActionListener;
import com.galvonex.im.chat.adapter.data.MsgViewContext;
import com.galvonex.im.chat.adapter.data.ContentHolder;
import com.galvonex.im.chat.entity.MiniProgramMsgEntity;

public class MiniProgramMsgHolder extends ContentHolder {
    private MiniProgramActionListener listener;

    private ImageView appIconView;
    private TextView appNameView;
    private TextView titleView;
    private TextView contentView;

    public MiniProgramMsgHolder(View itemView, MiniProgramActionListener listener) {
        super(itemView);
        appIconView = itemView.findViewById(R.id.iv_app_icon);
        appNameView = itemView.findViewById(R.id.tv_app_name);
        titleView = itemView.findViewById(R.id.tv_title);
        contentView = itemView.findViewById(R.id.tv_content);
        this.listener = listener;
    }

    public void bindMiniProgramMsg(final MiniProgramMsgEntity entity, MsgViewContext context) {
        ImageLoaderUtils.displayDefaultPeopleImage(appIconView.getContext(), entity.appIcon, appIconView);
        appNameView.setText(entity.appName);

        // Visibility is set in both branches because a reused holder may have hidden this view for
        // an earlier message.
        if (TextUtils.isEmpty(entity.miniProgramTitle)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(entity.miniProgramTitle);
        }

        if (TextUtils.isEmpty(entity.miniProgramContent)) {
            contentView.setVisibility(View.GONE);
        } else {
            contentView.setVisibility(View.VISIBLE);
            contentView.setText(entity.miniProgramContent);
        }

        // Each bind installs a new listener that captures this entity, replacing the listener from
        // the previous bind.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.openMiniProgram(v, entity);
            }
        });
        getFrameHolder().setBubbleBackground(itemView, entity);
    }
}
