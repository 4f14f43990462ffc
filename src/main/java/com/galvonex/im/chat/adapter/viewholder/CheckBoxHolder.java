/*
 * Shows or hides a row's selection checkbox for multi-select mode and forwards its clicks to the
 * shared listener held in the MsgViewContext.
 */
package com.galvonex.im.chat.adapter.viewholder;

import android.view.View;
import android.widget.ImageView;

import com.jgxxjs.yzj.R;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.dornemex.eas.eclite.model.helper.MessageUtils;
import com.galvonex.im.chat.adapter.data.MsgViewContext;

public class CheckBoxHolder {

    private ImageView checkBox;

    public CheckBoxHolder(View view) {
        checkBox = (ImageView) view.findViewById(R.id.chatting_msg_item_check);
    }

    /**
     * Hides the box first, so a null message or context leaves it hidden. Tagging the box with the
     * message lets the shared click handler tell which row was tapped.
     */
    public void bind(RecMessageItem message, MsgViewContext data) {
        checkBox.setVisibility(View.GONE);
        if (message == null || data == null) {
            return;
        }
        /* 多选模式 */
        if (data.selected) {
            if (MessageUtils.showCheckboxInMultiSelMode(message)) {
                checkBox.setVisibility(View.VISIBLE);
                if (data.messageList != null) {
                    checkBox.setImageResource(data.messageList.contains(message) ? R.drawable.common_select_check : R.drawable.common_select_uncheck);
                }
            } else {
                // INVISIBLE rather than GONE keeps the box's space in the layout, so rows that
                // cannot be selected line up with checkable ones.
                checkBox.setVisibility(View.INVISIBLE);
            }
        } else {
            checkBox.setVisibility(View.GONE);
        }
        checkBox.setTag(message);
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (data != null && data.clickListener != null) {
                    data.clickListener.onClick(v);
                }
            }
        });
    }
}
