/*
 * Binds PersonDetail items to member rows of a RecyclerView. Each bind sets the section letter,
 * name and avatar, then calls the two subclass hooks in order and sets a click listener that
 * reports the person to the ItemClickListener. The list is held by reference and replaced whole
 * through setData.
 */
package com.galvonex.group.abs;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dornemex.eas.eclite.model.PersonDetail;
import com.galvonex.common.ui.adapter.recyclerview.base.ViewHolder;
import com.galvonex.ui.common.CommonListItem;
import com.galvonex.ui.common.ContactInfoHolder;
import com.jgxxjs.yzj.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Member rows: a letter header where the sort letter changes, then avatar and name. Subclasses
 * set up the row's controls in bindContactInfo and fill the rest per member in bindContactDetail.
 */
public abstract class AbsGroupMemberAdapter extends RecyclerView.Adapter<ViewHolder> {

    public interface ItemClickListener {
        /**
         * layout is the row's adapter position, position the member's index in the data.
         */
        void onItemClick(PersonDetail person, int layout, int position);
    }

    protected final Context context;
    /**
     * Never null: both constructors and setData swap a null list for an empty one, so getItemCount
     * can call size.
     */
    protected List<PersonDetail> data;
    /**
     * Optional; clicks do nothing while it is null.
     */
    private ItemClickListener itemClickListener;

    public AbsGroupMemberAdapter(Context context) {
        this(context, new ArrayList<PersonDetail>());
    }

    public AbsGroupMemberAdapter(Context context, List<PersonDetail> data) {
        this.context = context;
        this.data = data != null ? data : new ArrayList<PersonDetail>();
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Rebinds every row, since no finer change notice is sent.
     */
    public void setData(List<PersonDetail> data) {
        this.data = data != null ? data : new ArrayList<PersonDetail>();
        notifyDataSetChanged();
    }

    public List<PersonDetail> getData() {
        return data;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return ViewHolder.createViewHolder(context, parent, R.layout.im_group_member_item);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        final PersonDetail person = data.get(position);
        TextView letterView = holder.getView(R.id.tv_group_member_letter);
        String letter = person.sortLetter;
        // A header shows on row 0 and wherever the letter differs from the row above, so data must
        // be sorted by sortLetter; letters A, A, B show headers on rows 0 and 2.
        boolean firstOfSection = position == 0 || !TextUtils.equals(letter, data.get(position - 1).sortLetter);
        // Rows with an empty letter never show a header.
        letterView.setVisibility(firstOfSection && !TextUtils.isEmpty(letter) ? View.VISIBLE : View.GONE);
        letterView.setText(letter);

        CommonListItem listItem = holder.getView(R.id.common_list_item);
        ContactInfoHolder infoHolder = listItem.getContactInfoHolder();
        infoHolder.setFirstLineText(person.name);
        infoHolder.loadPeopleAvatar(person.photoUrl, "");
        // The hooks run after the shared fields are set, so a subclass can override name or
        // avatar.
        bindContactInfo(holder, infoHolder);
        bindContactDetail(holder, infoHolder, person, position);
        // Replaced on every bind, so a recycled row reports its current person.
        listItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    // position is fixed at bind time and can be stale after items move, while
                    // getAdapterPosition is current or NO_POSITION.
                    itemClickListener.onItemClick(person, holder.getAdapterPosition(), position);
                }
            }
        });
    }

    protected abstract void bindContactInfo(ViewHolder holder, ContactInfoHolder infoHolder);

    protected abstract void bindContactDetail(ViewHolder holder, ContactInfoHolder infoHolder, PersonDetail item, int position);
}
