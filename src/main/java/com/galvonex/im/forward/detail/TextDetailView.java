/*
 * Shows the full text of the first forwarded message in a scrollable, height-capped text view with
 * a back button. initView must run first, because it inflates the layout into the container and
 * finds both views. bindMessages then fills in the text and wires the back button to the stored
 * ForwardClickListener. That listener is read at click time, so it can be set before or after
 * binding.
 */
package com.galvonex.im.forward.detail;

import android.content.Context;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.dornemex.eas.eclite.model.SendMessageItem;
import com.galvonex.im.forward.contract.ForwardClickListener;
import com.galvonex.im.forward.contract.ForwardTextContract;
import com.galvonex.utils.ViewSizer;

import java.util.List;

/**
 * Description :  转发——文本消息内容详情
 */

public class TextDetailView implements ForwardTextContract {
    private View backButton;
    private TextView textDetail;
    private ForwardClickListener callback;


    @Override
    public void initView(Context context, FrameLayout container) {
        View inflate = LayoutInflater.from(context).inflate(R.layout.forward_text_detail, container, true);
        backButton = inflate.findViewById(R.id.back_btn);
        textDetail = inflate.findViewById(R.id.text_detail);
    }

    @Override
    public void setClickListener(ForwardClickListener callback) {
        this.callback = callback;
    }

    @Override
    public void bindMessages(List<SendMessageItem> items) {
        if (items == null || items.size() == 0) {
            return;
        }
        SendMessageItem sendItem = items.get(0);

        // The division happens before the multiply. A 1920 px screen gives 1920/10 = 192, times 6
        // = 1152 px, about 60 percent of the height.
        textDetail.setMaxHeight(ViewSizer.getScreenHeight(textDetail.getContext()) / 10 * 6);
        // Null or empty content keeps whatever text the view already had.
        if (!TextUtils.isEmpty(sendItem.content)) {
            textDetail.setText(sendItem.content);
        }
        // Lets the text scroll inside the capped height instead of being cut off.
        textDetail.setMovementMethod(new ScrollingMovementMethod());
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onBackClick();
                }
            }
        });
    }
}
