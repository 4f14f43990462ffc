/*
 * Renders text the user typed or spoke as a chat row, taken from the item's text field. It
 * inflates the same row layout as ClickableTextProvider but hides the icon on every bind, so these
 * rows cannot be tapped to resend.
 */
package com.galvonex.assistant.adapter.provider;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jgxxjs.yzj.R;
import com.galvonex.assistant.net.items.PlainTextItem;

import yzj.multitype.ItemViewProvider;

public class UserInputProvider extends ItemViewProvider {
    @Override
    protected void onBindViewHolder(RecyclerView.ViewHolder holder, Object item) {
        // Items routed here must be PlainTextItem, or the cast fails.
        bindUserInput((UserInputViewHolder) holder, (PlainTextItem) item);
    }

    protected void bindUserInput(UserInputViewHolder holder, PlainTextItem item) {
        holder.inputText.setText(item.text);
        // GONE rather than INVISIBLE, so the icon takes no space in the row.
        holder.iconView.setVisibility(View.GONE);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return newUserInputHolder(inflater, parent);
    }

    protected UserInputViewHolder newUserInputHolder(LayoutInflater inflater, ViewGroup parent) {
        return new UserInputViewHolder(inflater.inflate(R.layout.item_assistant_user_input, parent, false));
    }

    static final class UserInputViewHolder extends RecyclerView.ViewHolder {
        TextView inputText;
        ImageView iconView;

        /**
         * The icon is looked up only so it can be hidden; no listener is attached.
         */
        public UserInputViewHolder(View view) {
            super(view);
            inputText = view.findViewById(R.id.tv_input_text);
            iconView = view.findViewById(R.id.iv_icon);
        }
    }
}
