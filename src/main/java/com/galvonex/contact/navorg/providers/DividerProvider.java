/*
 * Renders divider rows in a RecyclerView list, with an optional type caption. onCreateViewHolder
 * inflates the configured layout into a DividerViewHolder. onBindViewHolder casts the bound object
 * to DividerItem and passes both to bindItem, which shows or hides the caption. The protected
 * bindItem and createDividerHolder let subclasses change binding or inflation without repeating
 * the casts.
 */
package com.galvonex.contact.navorg.providers;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jgxxjs.yzj.R;
import com.galvonex.contact.navorg.items.DividerItem;

public class DividerProvider extends yzj.multitype.ItemViewProvider {

    /**
     * Layout inflated for each divider row. The int constructor replaces it, so a substitute
     * layout must still contain the caption view id that the holder looks up.
     */
    private int layoutRes = R.layout.act_organstruct_divider;

    public DividerProvider() {

    }

    public DividerProvider(int layoutRes) {
        this.layoutRes = layoutRes;
    }

    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, @NonNull Object o) {
        // The cast assumes only DividerItem objects are routed to this provider; any other type
        // throws ClassCastException.
        DividerItem item = (DividerItem) o;
        bindItem((DividerViewHolder) viewHolder, item);
    }

    protected void bindItem(DividerViewHolder holder, DividerItem item) {
        // A null or empty type hides the caption. The explicit VISIBLE below is needed because a
        // recycled holder may still be GONE from an earlier empty item.
        if (TextUtils.isEmpty(item.getType())) {
            holder.typeView.setVisibility(View.GONE);
            return;
        }
        holder.typeView.setVisibility(View.VISIBLE);
        holder.typeView.setText(item.getType());
    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater layoutInflater, @NonNull ViewGroup viewGroup) {
        return createDividerHolder(layoutInflater, viewGroup);
    }

    protected DividerViewHolder createDividerHolder(@NonNull LayoutInflater layoutInflater, @NonNull ViewGroup viewGroup) {
        // attachToRoot is false so the list attaches the view itself, while passing the parent
        // still applies its layout params.
        View v = layoutInflater.inflate(layoutRes, viewGroup, false);
        return new DividerViewHolder(v);
    }

    class DividerViewHolder extends RecyclerView.ViewHolder {

        private TextView typeView;

        public DividerViewHolder(@NonNull View itemView) {
            super(itemView);
            typeView = itemView.findViewById(R.id.tv_divider_type);
        }
    }
}
