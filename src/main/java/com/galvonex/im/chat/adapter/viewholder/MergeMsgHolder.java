/*
 * Fills a merged-message bubble from a MergeMsgEntitiy: the title, a preview of the merged
 * content, a click handler and the bubble background. bindEntity runs on every bind of a reused
 * holder, so it sets each view it touches on each call and writes empty values as "" instead of
 * skipping them. A click reads the entity back from the layout's tag, so the handler gets the
 * entity of the latest bind.
 */
package com.galvonex.im.chat.adapter.viewholder;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.ui.view.EllipsizedMultilineTextView;
import com.galvonex.im.chat.adapter.action.MergeMsgClickHandler;
import com.galvonex.im.chat.adapter.data.ContentHolder;
import com.galvonex.im.chat.entity.MergeMsgEntitiy;

public class MergeMsgHolder extends ContentHolder {

    public TextView titleView;
    public View itemLayout;
    public EllipsizedMultilineTextView mergeContentView;

    private MergeMsgClickHandler.MergeActionListener listener;

    public MergeMsgHolder(Activity activity, View itemView, MergeMsgClickHandler.MergeActionListener listener) {
        super(itemView);
        this.listener = listener;
        mergeContentView = itemView.findViewById(R.id.mergeMsgContent);
        titleView = itemView.findViewById(R.id.mergeMsgTitle);
        itemLayout = itemView.findViewById(R.id.fag_chatting_msg_item_mergemsg);
    }

    public void bindEntity(final MergeMsgEntitiy item) {
        if (item == null) {
            return;
        }
        // An empty title or empty content clears whatever text the view already shows.
        if (!TextUtils.isEmpty(item.title)) {
            titleView.setText(item.title);
        } else {
            titleView.setText("");
        }
        if (!TextUtils.isEmpty(item.mergeContent)) {
            // Removes one trailing newline and writes the result back into the entity, so "a\nb\n"
            // becomes "a\nb". Binding the same entity again changes nothing unless it had ended in
            // two newlines, as in "a\nb\n\n", which loses one newline per bind.
            if (item.mergeContent.endsWith("\n")) {
                item.mergeContent = item.mergeContent.substring(0, item.mergeContent.length() - 1);
            }
            mergeContentView.setText(item.mergeContent);
        } else {
            mergeContentView.setText("");
        }
        itemLayout.setTag(item);
        itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    MergeMsgEntitiy tag = (MergeMsgEntitiy) v.getTag();
                    listener.onMergeMsgClick(tag);
                }
            }
        });
        // The frame holder may be null here, and then the bubble background is left as it was.
        if (getFrameHolder() != null) {
            getFrameHolder().setBubbleBackground(itemLayout, item);
        }

    }

}
