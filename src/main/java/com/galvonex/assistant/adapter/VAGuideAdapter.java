/*
 * Renders a guide list that mixes two kinds of rows. SGuideItemBean rows show a title, an optional
 * description, an icon and a divider, and they are clickable. SGuideSubItemBean rows show a topic
 * over a nested list of content strings. getItemViewType picks 1 or 0, onCreateViewHolder inflates
 * the matching layout, and onBindViewHolder checks both the model type and the holder type before
 * filling. setItems replaces the contents and refreshes, and taps on parent rows reach the
 * GuideClickListener with the position captured at bind.
 */
package com.galvonex.assistant.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.util.ResourceUtils;
import com.galvonex.assistant.net.model.SGuideItemBase;
import com.galvonex.assistant.net.model.SGuideItemBean;
import com.galvonex.assistant.net.model.SGuideSubItemBean;

import java.util.ArrayList;
import java.util.List;

public class VAGuideAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Never null. setItems clears and refills this list instead of keeping the caller's list.
     */
    private List<SGuideItemBase> items = new ArrayList<>();
    private boolean pendingUpdate;

    /**
     * Public and handed to each parent holder on bind, so a replaced listener takes effect as rows
     * are rebound.
     */
    public GuideClickListener listener;

    public VAGuideAdapter(GuideClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        SGuideItemBase item = getItem(position);
        if (item != null) {
            // Example: an SGuideSubItemBean gives 1; an SGuideItemBean or any other subclass gives
            // 0.
            return item instanceof SGuideSubItemBean ? 1 : 0;
        } else {
            // A missing item falls back to the default type 0, the parent layout.
            return super.getItemViewType(position);
        }

    }

    public SGuideItemBase getItem(int position) {
        // Returns null for an empty list or any position at or past the end.
        return items != null && items.size() > 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        SGuideItemBase model = getItem(position);

        if (model != null) {
            // Both checks are needed because an item of another subclass gets type 0 and a
            // ParentViewHolder. Without the SGuideItemBean check it would be cast wrongly; with
            // it, the row is left unbound.
            boolean isParent = model instanceof SGuideItemBean && holder instanceof ParentViewHolder;
            if (isParent) {
                SGuideItemBean itemBean = (SGuideItemBean) model;
                ParentViewHolder parentViewHolder = (ParentViewHolder) holder;
                Context context = holder.itemView.getContext();

                parentViewHolder.titleView.setText(itemBean.getTitle());
                if (TextUtils.isEmpty(itemBean.getDescription())) {
                    parentViewHolder.descView.setVisibility(View.GONE);
                } else {
                    parentViewHolder.descView.setVisibility(View.VISIBLE);
                    parentViewHolder.descView.setText(itemBean.getDescription());
                }
                // Loads the logo into the icon and passes assistant_icon_business as the default
                // image.
                ImageLoaderUtils.displayImageWithDefault(context, itemBean.getLogo(),parentViewHolder.iconView, R.drawable.assistant_icon_business);
                parentViewHolder.contentLayout.setTag(itemBean);
                // The click position is frozen here, so a tap reports the position from the last
                // bind.
                parentViewHolder.bind(listener, position);


                // Only the last row hides its divider; with 3 items, position 2 hides it and
                // positions 0 and 1 show it.
                parentViewHolder.dividerView.setVisibility(position == getItemCount() - 1 ? View.GONE : View.VISIBLE);
            } else if (model instanceof SGuideSubItemBean && holder instanceof SubViewHolder) {
                SGuideSubItemBean itemBean = (SGuideSubItemBean) model;
                SubViewHolder parentViewHolder = (SubViewHolder) holder;

                parentViewHolder.titleView.setText(itemBean.getTopic());

                List<String> contents = itemBean.getContent();
                // Hiding the list leaves any adapter from an earlier bind attached but out of
                // view.
                if (ResourceUtils.isEmpty(contents)) {
                    parentViewHolder.contentList.setVisibility(View.GONE);
                } else {
                    parentViewHolder.contentList.setVisibility(View.VISIBLE);
                    // Each bind creates a new adapter over the bean's content list, so a recycled
                    // holder never shows another item's strings.
                    SubDescAdapter adapter = new SubDescAdapter(contents);
                    parentViewHolder.contentList.setAdapter(adapter);
                }

                parentViewHolder.dividerView.setVisibility(position == getItemCount() - 1 ? View.GONE : View.VISIBLE);
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 0 inflates the parent layout; any other type inflates the sub layout.
        if (viewType == 0) {
            return new ParentViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_assistant_guide, parent, false));
        } else {
            return new SubViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_assistant_guide_sub, parent, false));
        }
    }

    /**
     * Items must be non-null. The flag is only stored, and the full refresh rebinds every visible
     * row.
     */
    public void setItems(List<? extends SGuideItemBase> items, boolean pendingUpdate) {
        this.pendingUpdate = pendingUpdate;
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }



    /**
     * Receives the tapped parent bean and the position it was bound at.
     */
    public interface GuideClickListener {
        void onGuideClick(SGuideItemBean itemBean, int position);
    }

    public static final class ParentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private View contentLayout;
        private ImageView iconView;
        private TextView descView;
        private TextView titleView;
        private View dividerView;

        private GuideClickListener listener;
        private int mPos;

        ParentViewHolder(@NonNull View itemView) {
            super(itemView);

            contentLayout = itemView.findViewById(R.id.rl_content);
            iconView = itemView.findViewById(R.id.iv_guide_icon);
            descView = itemView.findViewById(R.id.tv_guide_desc);
            titleView = itemView.findViewById(R.id.tv_guide_title);
            dividerView = itemView.findViewById(R.id.divider);

            contentLayout.setOnClickListener(this);

        }

        /**
         * Stores the listener and position that onClick reads; both are refreshed on every bind of
         * a recycled holder.
         */
        void bind(GuideClickListener clickListener, int pos) {
            this.listener = clickListener;
            this.mPos = pos;
        }

        @Override
        public void onClick(View view) {
            // Ignores taps before a tag is set and any tag that is not an SGuideItemBean.
            if (view == contentLayout && view.getTag() != null) {
                Object tag = view.getTag();
                if (tag instanceof SGuideItemBean) {
                    SGuideItemBean bean = (SGuideItemBean) tag;
                    if (listener != null) {
                        listener.onGuideClick(bean, mPos);
                    }
                }
            }
        }
    }

    /**
     * Gets its vertical LinearLayoutManager once at creation, so each bind only swaps the nested
     * adapter.
     */
    public static final class SubViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;
        RecyclerView contentList;
        View dividerView;
        SubViewHolder(@NonNull View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.tv_sub_title);
            contentList = itemView.findViewById(R.id.rv_sub_content);
            LinearLayoutManager layoutManager = new LinearLayoutManager(itemView.getContext());
            contentList.setLayoutManager(layoutManager);
            dividerView = itemView.findViewById(R.id.divider);
        }
    }

}
