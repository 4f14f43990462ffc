/*
 * Shows an error response as a single text row. onCreateViewHolder inflates the error layout and
 * caches its message view. onBindViewHolder casts the item to VoiceModelSingleItem and sets that
 * view's text to the model's title.
 */
package com.galvonex.assistant.adapter.provider;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jgxxjs.yzj.R;
import com.galvonex.assistant.net.items.VoiceModelSingleItem;

import yzj.multitype.ItemViewProvider;

public class ErrorRespProvider extends ItemViewProvider {

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return createViewHolder(inflater, parent);
    }

    protected ErrorRespHolder createViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View view = inflater.inflate(R.layout.item_assistant_error_resp, parent, false);
        return new ErrorRespHolder(view);
    }

    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder,
                     @NonNull Object object) {
        final VoiceModelSingleItem item = (VoiceModelSingleItem) object;
        bindErrorResp((ErrorRespHolder) holder, item);
    }

    protected void bindErrorResp(@NonNull ErrorRespHolder holder, VoiceModelSingleItem item) {
        // The holder caches only this one view, so the model's title is the row's entire bound
        // content.
        holder.errorMsgText.setText(item.model.getTitle());
    }

    static final class ErrorRespHolder extends RecyclerView.ViewHolder {

        TextView errorMsgText;

        public ErrorRespHolder(@NonNull View itemView) {
            super(itemView);
            // Looked up once when the holder is created, so each later bind reuses the view
            // without searching the layout tree.
            errorMsgText = itemView.findViewById(R.id.tv_error_msg);
        }
    }
}
