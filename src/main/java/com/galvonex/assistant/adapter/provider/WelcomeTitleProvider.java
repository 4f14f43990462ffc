/*
 * Renders the welcome title row. The holder looks up the title view once, and each bind copies the
 * PlainTextStubItem's text into it.
 */
package com.galvonex.assistant.adapter.provider;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jgxxjs.yzj.R;
import com.galvonex.assistant.net.items.PlainTextStubItem;

import yzj.multitype.ItemViewProvider;

public class WelcomeTitleProvider extends ItemViewProvider {
    @Override
    protected void onBindViewHolder(RecyclerView.ViewHolder holder, Object item) {
        // Items routed here must be PlainTextStubItem, or the cast fails.
        bindWelcomeTitle((WelcomeTitleViewHolder) holder, (PlainTextStubItem) item);
    }

    protected void bindWelcomeTitle(WelcomeTitleViewHolder holder, PlainTextStubItem item) {
        holder.titleText.setText(item.text);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return newWelcomeTitleHolder(inflater, parent);
    }

    protected WelcomeTitleViewHolder newWelcomeTitleHolder(LayoutInflater inflater, ViewGroup parent) {
        // Inflated with attachToRoot false, so RecyclerView adds the view itself while the
        // parent's layout params still apply.
        return new WelcomeTitleViewHolder(inflater.inflate(R.layout.item_assistant_third_welcome, parent, false));
    }

    static final class WelcomeTitleViewHolder extends RecyclerView.ViewHolder {
        TextView titleText;

        public WelcomeTitleViewHolder(View view) {
            super(view);
            titleText = view.findViewById(R.id.tv_welcome_title);
        }
    }
}
