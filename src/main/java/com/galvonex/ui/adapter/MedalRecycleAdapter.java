/*
 * Shows up to three medal images in a RecyclerView, loading each MedalInfo URL into the row's
 * ImageView. setMedals swaps in the caller's list and refreshes the view.
 */
package com.galvonex.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.image.ImageLoaderUtils;
import com.galvonex.contact2.MedalInfo;

import java.util.ArrayList;
import java.util.List;

public class MedalRecycleAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Starts empty so getItemCount works before any setMedals call.
     */
    private List<MedalInfo> medals = new ArrayList<>();

    public MedalRecycleAdapter(Context context) {
        this.context = context;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView medalImage;

        public ViewHolder(View itemView) {
            super(itemView);
            medalImage = itemView.findViewById(R.id.im_medal_item);
        }
    }

    public void bindMedal(final ViewHolder holder, final int position) {
        MedalInfo medalInfo = medals.get(position);
        ImageLoaderUtils.displayDefaultPeopleImage(context, medalInfo.getUrl(), holder.medalImage);
    }

    public ViewHolder createMedalViewHolder(final ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.medal_item, parent, false);
        return new ViewHolder(view);
    }

    public void setMedals(List<MedalInfo> medals) {
        if (null == medals) {
            // A null list is ignored and the previous medals stay shown.
            return;
        }
        this.medals = medals;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Caps the row count at three: five medals show the first three, while two medals show
        // both.
        return medals.size() > 3 ? 3 : medals.size();
    }

    @Override public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createMedalViewHolder is the only source of holders.
        bindMedal((ViewHolder) holder, position);
    }

    @NonNull @Override public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
                                                                         int viewType) {
        return createMedalViewHolder(parent, viewType);
    }

}
