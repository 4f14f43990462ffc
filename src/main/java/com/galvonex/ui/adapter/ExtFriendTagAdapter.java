/*
 * Shows one ListView row per external-friend tag, with the tag name on the left and the number of
 * external users in that tag on the right. Rows are recycled through an ExtFriendViewHolder stored
 * in the view's tag. Every row except the last draws a divider line.
 */
package com.galvonex.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.galvonex.domain.ExtFriendTagInfo;

import java.util.List;

public class ExtFriendTagAdapter extends BaseAdapter {

    private List<ExtFriendTagInfo> tags;
    private Context context;

    public ExtFriendTagAdapter(Context context, List<ExtFriendTagInfo> tags) {
        this.context = context;
        this.tags = tags;
    }

    @Override
    public int getCount() {
        return tags.size();
    }

    @Override
    public Object getItem(int position) {
        return tags.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ExtFriendViewHolder viewHolder = null;
        // Inflates and caches a holder only when no recycled view is passed in; recycled views
        // reuse the holder from their tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.extfriend_tags_item_view, parent, false);
            viewHolder = new ExtFriendViewHolder(convertView);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ExtFriendViewHolder) convertView.getTag();
        }
        viewHolder.leftText.setText(tags.get(position).getTag());
        viewHolder.leftIcon.setVisibility(View.GONE);
        viewHolder.centerText.setVisibility(View.GONE);
        // The count is turned into text by concatenating with an empty string; a tag with 3 users
        // shows "3".
        viewHolder.rightText.setText(tags.get(position).getExtUsers().size()+ "");
        // Both branches set the divider because a recycled row may have been the last one before.
        // With 4 tags, only position 3 hides it.
        if(tags != null && position == tags.size() - 1) {
            viewHolder.dividerLine.setVisibility(View.GONE);
        }
        else {
            viewHolder.dividerLine.setVisibility(View.VISIBLE);
        }
        return convertView;
    }


    /**
     * Holds the row's child views. The icon and centre text are always hidden, and the arrow is
     * looked up but never changed here.
     */
    class ExtFriendViewHolder {

        ImageView leftIcon;
        TextView leftText;
        TextView centerText;
        ImageView rightArrow;
        TextView rightText;

        View dividerLine;

        public ExtFriendViewHolder(View view) {
            leftIcon = view.findViewById(R.id.left_icon);
            rightArrow = view.findViewById(R.id.right_arrow);
            leftText = view.findViewById(R.id.left_text);
            centerText = view.findViewById(R.id.center_text);
            rightText = view.findViewById(R.id.right_text);

            dividerLine = view.findViewById(R.id.tags_divide_line);
        }
    }




}
