/*
 * Binds each cursor row, decoded as a chat group, into a forward-list item that shows the group
 * name, a type tag and an avatar. The base cursor adapter calls onCreateItemViewHolder and
 * onBindItemViewHolder. Binding decodes a Group from the current row. For one-to-one groups it
 * looks up a cached person detail, and queues the group id for prefetch when none is cached.
 * setWrapper passes this adapter's change notifications on to an outer adapter.
 */
package com.galvonex.im.forward.activity;

import android.app.Activity;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.jgxxjs.yzj.R;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.model.helper.GroupCursorHelper;
import com.galvonex.common.ui.adapter.cursor.SampleRecyclerCursorAdapter;
import com.galvonex.im.group.PersonDetailPrefetcher;
import com.galvonex.ui.common.CommonListItem;
import com.galvonex.ui.common.ContactInfoHolder;

public class ForwardRecyclerAdapter extends SampleRecyclerCursorAdapter {

    private Activity mAct;


    public ForwardRecyclerAdapter(Activity act) {
        // Starts with no cursor.
        super(act, null, 2);
        mAct = act;
    }

    /**
     * Finds the CommonListItem in the inflated row and keeps its ContactInfoHolder, which every
     * bind call writes through.
     */
    class ItemHolder extends RecyclerView.ViewHolder {

        private ContactInfoHolder contactInfoHolder;

        ItemHolder(View view) {
            super(view);
            CommonListItem commonListItem = view.findViewById(R.id.item_forward_cli);
            contactInfoHolder = commonListItem.getContactInfoHolder();
        }

    }

    /**
     * The workStatus is an empty string whenever no cached person detail was used for this row.
     */
    private void bindGroupHeader(final Group group, ItemHolder holder, String workStatus) {
        holder.contactInfoHolder.loadPeopleAvatar(group.headerUrl, workStatus);
    }

    protected ItemHolder createItemHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mAct).inflate(R.layout.item_forward_rv, parent, false);
        return new ItemHolder(view);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, Cursor cursor) {
        bindGroupItem((ItemHolder) holder, cursor);
    }

    public void bindGroupItem(ItemHolder holder, Cursor cursor) {
        Group group = GroupCursorHelper.fromCursor(cursor);
        // An early return leaves a recycled holder showing whatever the previous row bound.
        if (group == null) {
            return;
        }
        holder.contactInfoHolder.setSecondLineVisibility(View.GONE);
        holder.contactInfoHolder.setFirstLineTextOrEmpty(group.groupName);

        // An empty group class still sets an empty tag, so a tag left by a recycled row is
        // replaced.
        if (!group.isGroupClassEmpty()) {
            holder.contactInfoHolder.setGroupTypeTag(group.groupClass, group.isExtGroup());
        } else {
            holder.contactInfoHolder.setGroupTypeTag("", group.isExtGroup());
        }
        // A cached detail fills the badge, the circle avatar and the header with the person's work
        // status, then returns. Without one, the id is queued and the row falls through to the
        // plain header with an empty status.
        if (group.groupType == Group.SINGLE_GROUP) {
            final PersonDetail personDetail = PersonDetailPrefetcher.getInstance().getCachedDetail(group.groupId);
            if (personDetail != null) {
                // getDimension returns pixels as a float, cast here to int for the badge size.
                holder.contactInfoHolder.updateBadge(holder.contactInfoHolder.badgeView, personDetail, (int) mContext.getResources().getDimension(R.dimen.dimen_42));
                holder.contactInfoHolder.loadCircleAvatar(personDetail.name);
                bindGroupHeader(group, holder, personDetail.workStatus);
                return;
            } else {
                PersonDetailPrefetcher.getInstance().add(group.groupId);
            }
        }

        bindGroupHeader(group, holder, "");
    }

    /** The list shows the wrapper, so each change of this adapter's rows redraws the wrapper. */
    public void setWrapper(final RecyclerView.Adapter wrapper) {
        // Only onChanged is forwarded, so item-range notifications never reach the wrapper. Each
        // call adds another observer, so calling this twice makes the wrapper refresh twice per
        // change.
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                wrapper.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void onContentChanged() {

    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

}
