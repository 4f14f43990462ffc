/*
 * Supplies the static section title row placed between the questions and the usage steps. The
 * layout holds all of its content.
 */
package com.galvonex.cast.help.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.galvonex.cast.R;
import com.galvonex.cast.help.bean.TitleHelpItem;

import yzj.multitype.ItemViewProvider;

class TitleProvider extends ItemViewProvider<TitleHelpItem, TitleProvider.ViewHolder> {

    @Override
    protected ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.cast_item_help_title, parent, false);
        return new ViewHolder(view);
    }

    /**
     * TitleHelpItem carries no data, so there is nothing to bind.
     */
    @Override
    protected void onBindViewHolder(ViewHolder holder, TitleHelpItem item) {

    }

    /**
     * Holds no view references, since nothing changes after inflation.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);

        }
    }

}
