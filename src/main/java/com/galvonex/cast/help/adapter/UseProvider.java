/*
 * Renders one usage step as an image and a caption, taking both from resource ids held in
 * UseHelpItem.
 */
package com.galvonex.cast.help.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvonex.cast.R;
import com.galvonex.cast.help.bean.UseHelpItem;

import yzj.multitype.ItemViewProvider;

class UseProvider extends ItemViewProvider<UseHelpItem, UseProvider.ViewHolder> {

    @Override
    protected ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.cast_item_help_use, parent, false);
        return new ViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(ViewHolder holder, UseHelpItem item) {
        // getFirst is the drawable resource id and getSecond the string resource id, matching the
        // order in which CastHelpActivity passes them to the constructor. Swapping them would load
        // the wrong resource type.
        holder.iconView.setImageResource(item.getFirst());
        holder.textView.setText(item.getSecond());
    }

    /**
     * Both views are found once when the holder is created and are reused on every bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView textView;

        public ViewHolder(View itemView) {
            super(itemView);

            iconView = itemView.findViewById(R.id.cast_item_help_use_iv);
            textView = itemView.findViewById(R.id.cast_item_help_use_tv);
        }
    }

}
