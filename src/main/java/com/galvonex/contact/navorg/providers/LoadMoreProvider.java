/*
 * Renders a tappable load-more text row whose caption comes from an OrganStructTextItem. Creation
 * inflates the fixed load-more layout into a LoadMoreViewHolder. Binding sets the text and
 * attaches a click handler that forwards to the single LoadMoreListener given to setClickListener.
 * The handler reads the listener field at click time, not at bind time, so a listener set after
 * binding still receives taps from rows already shown.
 */
package com.galvonex.contact.navorg.providers;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jgxxjs.yzj.R;
import com.galvonex.contact.navorg.items.OrganStructTextItem;

public class LoadMoreProvider extends yzj.multitype.ItemViewProvider {

    private LoadMoreListener clickListener;

    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, @NonNull Object o) {
        // Assumes only OrganStructTextItem objects are routed here; any other type fails the cast.
        OrganStructTextItem item = (OrganStructTextItem) o;
        bindItem((LoadMoreViewHolder) viewHolder, item);
    }

    protected void bindItem(LoadMoreViewHolder holder, OrganStructTextItem item) {
        holder.loadMoreText.setText(item.getText());
        // A fresh handler is set on every bind. It captures no item data, so every load-more row
        // reports the same callback.
        holder.loadMoreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onClickededBack();
            }
        });
    }

    /**
     * Holds one listener only; a later call replaces the earlier one.
     */
    public void setClickListener(LoadMoreListener loadMoreListener) {
        this.clickListener = loadMoreListener;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater layoutInflater, @NonNull ViewGroup viewGroup) {
        return createLoadMoreHolder(layoutInflater, viewGroup);
    }

    protected LoadMoreViewHolder createLoadMoreHolder(@NonNull LayoutInflater layoutInflater, @NonNull ViewGroup viewGroup) {
        View v = layoutInflater.inflate(R.layout.act_organstruct_loadmore, viewGroup, false);
        return new LoadMoreViewHolder(v);
    }

    public interface LoadMoreListener {

        /**
         * Takes no arguments, so the receiver cannot tell which load-more row was tapped.
         */
        void onClickededBack();
    }

    class LoadMoreViewHolder extends RecyclerView.ViewHolder {

        private TextView loadMoreText;

        public LoadMoreViewHolder(@NonNull View itemView) {
            super(itemView);
            loadMoreText = itemView.findViewById(R.id.tv_organstruct_loadmore);
        }
    }
}
