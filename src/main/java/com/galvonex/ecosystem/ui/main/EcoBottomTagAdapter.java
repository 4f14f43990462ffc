/*
 * Shows the current selection as a horizontal row of name tags and reports a tag tap to a listener
 * with its position and data. Adding or removing a tag refreshes the whole list, which also
 * rebinds each tag's stored position.
 */
package com.galvonex.ecosystem.ui.main;

import android.content.Context;
import android.view.View;

import com.galvonex.common.ui.adapter.recyclerview.CommonAdapter;
import com.galvonex.common.ui.adapter.recyclerview.base.ViewHolder;
import com.galvonex.resource.eco.R;

import java.util.ArrayList;

public class EcoBottomTagAdapter extends CommonAdapter<EcoTagData> {
    private TagClickListener tagClickListener;

    public EcoBottomTagAdapter(Context context, TagClickListener listener) {
        super(context, R.layout.eco_item_bottom_tag, new ArrayList<EcoTagData>());
        tagClickListener = listener;
    }

    @Override
    protected void convert(ViewHolder holder, EcoTagData data, int position) {
        // the item position is stored as the view's tag
        holder.setText(R.id.eco_tag_name, data.getName()).setTag(R.id.eco_tag_name, position)
                .setOnClickListener(R.id.eco_tag_name, onClickListener);
    }

    /**
     * One listener is shared by all tags. It reads the position stored by convert and looks the
     * item up in the current data, so a tag rebound after a refresh maps to its new index.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (int) v.getTag();
            tagClickListener.onTagClick(position, getDatas().get(position));
        }
    };

    public void addTag(EcoTagData data) {
        getDatas().add(data);
        notifyDataSetChanged();
    }

    /**
     * Removes the first element equal to data, if there is one; the list is left unchanged when
     * there is none.
     */
    public void removeTag(EcoTagData data) {
        getDatas().remove(data);
        notifyDataSetChanged();
    }

    public interface TagClickListener {
        void onTagClick(int position, EcoTagData data);
    }
}
