/*
 * Lists group categories in ListView rows built from the shared contact list-item layout, with the
 * avatar area hidden. Each row shows the name and, for entries with an id and a non-zero count, a
 * formatted entry count. A right-side check marks the entry whose id matches the group set by
 * setSelectedGroup. Row taps go to the GroupClassifyListener with the bound entity.
 * setSelectedGroup and setCheckable only affect rows bound after the call.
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
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.StringUtils2;
import com.galvonex.domain.GroupClassifyEntity;

import java.util.List;

public class GroupClassifyAdapter extends BaseAdapter {
    /**
     * The reference is final, but callers own the list and may change its contents; getCount reads
     * its size on every call.
     */
    private final List<GroupClassifyEntity> list;
    private Context context;
    private GroupClassifyEntity selectedGroup;
    private boolean checkable;
    private GroupClassifyListener listener;

    public GroupClassifyAdapter(Context context, List<GroupClassifyEntity> groups) {
        this.list = groups;
        this.context = context;
    }

    public void setOnItemClickListener(GroupClassifyListener listener) {
        this.listener = listener;
    }


    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        GroupClassifyViewHolder viewHolder = null;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.v8_contact_list_item, viewGroup, false);
            // The avatar is hidden once, at inflation. Recycled rows keep it hidden because no
            // other path makes it visible.
            view.findViewById(R.id.avatar_layout).setVisibility(View.GONE);
            viewHolder = new GroupClassifyViewHolder(view);
            view.setTag(viewHolder);

        } else {
            viewHolder = (GroupClassifyViewHolder) view.getTag();
        }

        final GroupClassifyEntity entity = list.get(i);
        viewHolder.firstLineText.setText(entity.name);
        // Both conditions must hold. For example, an entity with a non-empty id and count 5 shows
        // the formatted "entries" string, while count 0 or an empty id hides the second line.
        if (!StringUtils2.isEmpty(entity.id) && entity.count != 0) {
            viewHolder.secondLineText.setVisibility(View.VISIBLE);
            viewHolder.secondLineText.setText(ResourceUtils.getFormattedString(R.string.entries, entity.count));
        } else {
            viewHolder.secondLineText.setVisibility(View.GONE);
        }
        // The check icon is handled only when checkable is false. When it is true, this method
        // leaves the icon as it was.
        if (!checkable) {
            viewHolder.rightIcon.setImageResource(R.drawable.common_tip_check);
            // Matching is by id, so selectedGroup.id must be non-null when a selected group is
            // set.
            if (selectedGroup != null && selectedGroup.id.equals(entity.id)) {
                viewHolder.rightIcon.setVisibility(View.VISIBLE);
            } else {
                viewHolder.rightIcon.setVisibility(View.GONE);
            }
        }
        // The entity is captured when the row is bound, so a tap reports the item that was shown
        // in the row.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onGroupClick(entity);
                }
            }
        });
        // The row matching the selected group is disabled only when a listener is set, and a
        // disabled view does not deliver clicks. Every other row, and every row when no listener
        // is set, is re-enabled, because recycled views may still be disabled.
        if (selectedGroup != null && selectedGroup.id.equals(entity.id) && listener != null) {
            view.setEnabled(false);
        } else {
            view.setEnabled(true);
        }
        return view;
    }

    public void setSelectedGroup(GroupClassifyEntity selectedGroup) {
        this.selectedGroup = selectedGroup;
    }

    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
    }


    /**
     * Caches the three child views the adapter updates on each bind.
     */
    class GroupClassifyViewHolder {
        TextView firstLineText;
        TextView secondLineText;
        ImageView rightIcon;

        public GroupClassifyViewHolder(View view) {
            this.rightIcon = view.findViewById(androidx.media.R.id.right_icon);
            this.firstLineText = view.findViewById(R.id.first_line_text);
            this.secondLineText = view.findViewById(R.id.second_line_text);
        }

    }

    public interface GroupClassifyListener {

        void onGroupClick(GroupClassifyEntity groupClassifyEntity);
    }
}
