/*
 * Shows an answer item as one line of text in a RecyclerView row. The multitype framework calls
 * onCreateViewHolder to inflate the row and cache its TextView. It then calls onBindViewHolder,
 * which casts the bound object to VoiceModelAnswerItem and writes the model's title into that
 * cached view.
 */
package com.galvonex.assistant.adapter.provider;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jgxxjs.yzj.R;
import com.galvonex.assistant.net.items.VoiceModelAnswerItem;

import yzj.multitype.ItemViewProvider;

public class AnswerTextProvider extends ItemViewProvider {

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // Goes through the protected factory, so a subclass that overrides createViewHolder
        // changes the row returned here.
        return createViewHolder(inflater, parent);
    }

    protected AnswerTextHolder createViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View view = inflater.inflate(R.layout.item_assistant_answer_text, parent, false);
        return new AnswerTextHolder(view);
    }

    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder,
                     @NonNull Object object) {
        // The cast throws ClassCastException if this provider is ever registered for an item class
        // other than VoiceModelAnswerItem.
        final VoiceModelAnswerItem item = (VoiceModelAnswerItem) object;
        bindAnswerText((AnswerTextHolder) holder, item);
    }

    protected void bindAnswerText(@NonNull AnswerTextHolder holder, VoiceModelAnswerItem item) {
        // With a null model the text is not touched, so a recycled row keeps whatever title it
        // showed before.
        if (item.model != null) {
            holder.answerText.setText(item.model.getTitle());
        }
    }

    static final class AnswerTextHolder extends RecyclerView.ViewHolder {

        TextView answerText;

        public AnswerTextHolder(@NonNull View itemView) {
            super(itemView);
            answerText = itemView.findViewById(R.id.tv_answer_text);
        }
    }
}
