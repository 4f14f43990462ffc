/*
 * Shows a title plus one button that opens a link. onBindViewHolder casts the item to
 * VoiceModelTextItem. When the card content is an SCardTypeBtnBean, it sets the button text and a
 * click listener that hands the bean's URL to SchemeRouter. The model title is set whatever the
 * content type.
 */
package com.galvonex.assistant.adapter.provider;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.util.SchemeRouter;
import com.galvonex.assistant.net.items.VoiceModelTextItem;
import com.galvonex.assistant.net.model.SCardTypeBtnBean;
import com.galvonex.assistant.net.model.SCardTypeDataBase;

import yzj.multitype.ItemViewProvider;

public class JumpBtnProvider  extends ItemViewProvider {

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return createViewHolder(inflater, parent);
    }

    protected JumpBtnHolder createViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View view = inflater.inflate(R.layout.item_assistant_jump_btn, parent, false);
        return new JumpBtnHolder(view);
    }

    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder,
                     @NonNull Object object) {
        final VoiceModelTextItem item = (VoiceModelTextItem) object;
        bindJumpBtn((JumpBtnHolder) holder, item);
    }

    protected void bindJumpBtn(@NonNull JumpBtnHolder holder, final VoiceModelTextItem item) {
        if (item.model != null) {
            SCardTypeDataBase dataBase = item.model.getCard().getContent();
            // Only SCardTypeBtnBean content configures the button; other content types leave its
            // text and listener untouched.
            if (dataBase instanceof SCardTypeBtnBean) {
                final SCardTypeBtnBean  btnBean = (SCardTypeBtnBean) dataBase;
                holder.jumpButton.setText(btnBean.getText());
                // The listener captures this bind's bean, and a new listener replaces the old one
                // on each bind. A recycled holder therefore opens the URL of the item it currently
                // shows.
                holder.jumpButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The click's own view supplies the context used to open the link.
                        SchemeRouter.openUrl(v.getContext(),btnBean.getUrl(),null,null);
                    }
                });
            }
            holder.titleText.setText(item.model.getTitle());
        }
    }

    static final class JumpBtnHolder extends RecyclerView.ViewHolder {

        private TextView titleText;
        private TextView jumpButton;

        public JumpBtnHolder(@NonNull View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.tv_title);
            jumpButton = itemView.findViewById(R.id.rtv_jump);
        }
    }
}
