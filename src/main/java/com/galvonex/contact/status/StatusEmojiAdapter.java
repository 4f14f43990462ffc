/*
 * Adapter that shows one icon per EmojiStatus from the caller's list, reusing row views through a
 * holder kept in each view's tag. getView fills the holder's single ImageView from the item at
 * that position.
 */
package com.galvonex.contact.status;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.jgxxjs.yzj.R;
import com.galvonex.contact.status.domain.EmojiStatus;

import java.util.List;

public class StatusEmojiAdapter extends BaseAdapter {

    private Context context;
    private List<EmojiStatus> items;

    /**
     * The list is kept by reference, so later changes to it show after notifyDataSetChanged.
     */
    public StatusEmojiAdapter(Context context, List<EmojiStatus> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are simply positions, so they are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EmojiViewHolder viewHolder = null;
        if (convertView == null) {
            // The row is inflated without a parent and its holder is cached in the tag; recycled
            // rows get the holder back from the tag instead of looking the view up again.
            convertView = LayoutInflater.from(context).inflate(R.layout.dialog_status_gv_item, null);
            viewHolder = new EmojiViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (EmojiViewHolder) convertView.getTag();
        }

        EmojiStatus item = items.get(position);
        if (item != null) {
            // The item's getDurationMinutes value is passed to setImageResource only when
            // non-negative; otherwise, or for a null item, a recycled row keeps its previous icon.
            if (item.getDurationMinutes() >= 0) {
                viewHolder.emojiIcon.setImageResource(item.getDurationMinutes());
            }
        }
        return convertView;
    }

    public class EmojiViewHolder {

        public ImageView emojiIcon;

        public EmojiViewHolder(View view) {
            emojiIcon = view.findViewById(R.id.dialog_status_emoji_item_icon);
        }

    }

}
