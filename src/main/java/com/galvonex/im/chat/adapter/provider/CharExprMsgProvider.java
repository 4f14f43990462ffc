/*
 * Renders a message whose content is a single styled text as a bare TextView inside the shared
 * message frame. The view is built with a left or right bubble background by direction, and its
 * padding and minimum width are recomputed on each bind from the frame's quick-expression and
 * reply state.
 */
package com.galvonex.im.chat.adapter.provider;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.util.DensityUtils;
import com.galvonex.im.chat.adapter.data.ContentHolder;
import com.galvonex.im.chat.adapter.data.MsgViewContext;
import com.galvonex.im.chat.adapter.viewholder.CharExprMsgHolder;
import com.galvonex.im.chat.entity.CharExprMsgEntity;

public class CharExprMsgProvider extends MsgProvider<CharExprMsgEntity, CharExprMsgHolder> {
    public CharExprMsgProvider(Activity activity) {
        super(activity);
    }

    @Override
    protected void onBindContent(CharExprMsgHolder holder, CharExprMsgEntity item, MsgViewContext viewContext, int position) {
        TextView textView = (TextView) holder.itemView;

        // Padding is cleared when quick expressions are visible, because the frame then draws the
        // bubble around both the text and the expression row.
        textView.setText(item.spannableString);
        DensityUtils.dip2px(textView.getContext(), 12);
        int paddingVertical = DensityUtils.dip2px(textView.getContext(), 11);
        int paddingHorizontal = DensityUtils.dip2px(textView.getContext(), 10);

        boolean hideBubblePadding = holder.getFrameHolder().hasQuickExprs();
        if (hideBubblePadding) {
            textView.setPadding(0, 0, 0, 0);
        } else {
            textView.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
        }
        // Widens the text to at least the sender row, the visible reply row or the expression row,
        // so the bubble never ends narrower than what sits beside it; the max with 0 keeps the
        // minimum width non-negative.
        int minimumWidth = holder.getFrameHolder().measureContentWidth();
        textView.setMinWidth(Math.max(minimumWidth, 0));
    }

    @Override
    protected ContentHolder onCreateContentHolder(LayoutInflater inflater, ViewGroup parent, int direction) {
        Context ctx = parent.getContext();
        TextView textView = new TextView(ctx);

        int lineSpace = DensityUtils.dip2px(ctx, 8);
        textView.setLineSpacing(lineSpace, 1.0f);
        // Only -1 gets the left bubble, so both right (1) and centered (0) rows get the right-hand
        // background.
        int bubbleBg =
                direction == -1 ? R.drawable.message_bubble_left : R.drawable.message_bubble_right;
        textView.setBackgroundResource(bubbleBg);
        return new CharExprMsgHolder(textView);
    }
}
