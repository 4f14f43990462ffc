/*
 * Shows a list of plain strings, one TextView row each. VAGuideAdapter uses it for the nested
 * content of a sub item. A null or empty list gives no rows.
 */
package com.galvonex.assistant.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.util.ResourceUtils;

import java.util.List;

public class SubDescAdapter extends RecyclerView.Adapter {
    private List<String> descList;

    /**
     * Keeps the list as given, so changes made to it later show up the next time rows are bound.
     */
    SubDescAdapter(List<String> descList) {
        this.descList = descList;
    }

    public void bindText(@NonNull ViewHolder holder, int position) {
        // Binds the string at this position into the row's single text view.
        holder.subText.setText(getDesc(position));
    }

    @Override
    public int getItemCount() {
        // A null or empty list reports zero rows, so getDesc is only asked for positions that
        // exist.
        return ResourceUtils.isEmpty(descList) ? 0 : descList.size();
    }

    @NonNull
    public ViewHolder inflateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_assistant_guide_sub_adapter, parent, false));
    }

    public String getDesc(int position) {
        // Returns null only for an empty or null list; otherwise the position must be in range.
        return ResourceUtils.isEmpty(descList)?null:descList.get(position);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindText((ViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    /**
     * Looks up the text view once when the row is inflated, so binding only sets text.
     */
    public static final class ViewHolder extends RecyclerView.ViewHolder {

        public TextView subText;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            subText = itemView.findViewById(R.id.tv_sub_text);
        }
    }
}
