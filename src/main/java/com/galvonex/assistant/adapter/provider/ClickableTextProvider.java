/*
 * Renders a plain string as a chat row whose icon, when tapped, sends that string again as user
 * input. onCreateViewHolder inflates the user-input row layout and gives the holder the
 * AssistantUi callback. onBindViewHolder shows the string and also stores it as the icon's tag,
 * and onClick reads the tag back and passes it to onUserInput.
 */
package com.galvonex.assistant.adapter.provider;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jgxxjs.yzj.R;
import com.galvonex.assistant.business.AssistantUi;

import yzj.multitype.ItemViewProvider;

public class ClickableTextProvider extends ItemViewProvider {
    private AssistantUi callback;
    public ClickableTextProvider(AssistantUi callback){
        this.callback = callback;
    }
    @Override
    protected void onBindViewHolder(RecyclerView.ViewHolder holder, Object item) {
        // Items routed to this provider must be Strings, or the cast fails.
        bindClickableText((ClickableTextViewHolder) holder, (String) item);
    }

    protected void bindClickableText(ClickableTextViewHolder holder, String item) {
        holder.inputText.setText(item);
        // The tag carries the text to the click handler, so each rebind of a recycled holder
        // replaces what a tap would send.
        holder.iconView.setTag(item);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return newClickableTextHolder(inflater, parent);
    }

    protected ClickableTextViewHolder newClickableTextHolder(LayoutInflater inflater, ViewGroup parent) {
        // Uses the same layout as UserInputProvider, but here the icon gets a click listener
        // instead of being hidden.
        return new ClickableTextViewHolder(inflater.inflate(R.layout.item_assistant_user_input, parent, false), callback);
    }

    static final class ClickableTextViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView inputText;
        View contentLayout;
        AssistantUi callback;
        ImageView iconView;

        public ClickableTextViewHolder(View view, AssistantUi callback) {
            super(view);
            this.callback = callback;
            inputText = view.findViewById(R.id.tv_input_text);
            contentLayout = view.findViewById(R.id.ll_content);
            iconView = view.findViewById(R.id.iv_icon);
            iconView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v==iconView){
                String content = "";
                // Nothing is sent when the icon has not been bound to any text yet, or when no
                // callback was supplied.
                if (v.getTag()!=null){
                    content = String.valueOf(v.getTag());
                    if (callback!=null){
                        callback.onUserInput(content);
                    }
                }
            }
        }
    }
}
