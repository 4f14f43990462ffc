/*
 * Lists contacts with their company name and responsible person. Depending on status, each row
 * shows either an action button or a right-side view. An optional footer view can follow as the
 * last row. View type 1 marks that footer only while footerView is set and the position is the
 * last one; its holder wraps footerView itself and skips binding. Taps on a contact row and on its
 * action button report the bound position to OnContactActionListener.
 */
package com.galvonex.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.util.ResourceUtils;
import com.galvonex.domain.ContactItem;
import com.galvonex.ui.common.CommonListItem;
import com.galvonex.ui.common.ContactInfoHolder;

import java.util.List;

public class CRMContactRecyclerAdapter extends RecyclerView.Adapter {

    private OnContactActionListener listener;

    /**
     * Held by reference; setContacts swaps it without notifying.
     */
    private List<ContactItem> contacts;

    private View footerView;

    public CRMContactRecyclerAdapter(List<ContactItem> contacts, OnContactActionListener l) {
        this.contacts = contacts;
        this.listener = l;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createContactHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindContactHolder((ContactViewHolder) holder, position);
    }

    public ContactViewHolder createContactHolder(ViewGroup parent, int viewType) {
        // Every footer holder wraps the single footerView instance set through setFooterView.
        if (viewType == 1)
            return new ContactViewHolder(footerView);
        else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.crm_contact_item, parent, false);
            return new ContactViewHolder(view);
        }
    }

    public void bindContactHolder(ContactViewHolder holder, int position) {
        // The footer row has no contact and no infoHolder. Its position equals contacts.size(), so
        // contacts.get would be out of range.
        if (getItemViewType(position) == 1)
            return;
        ContactItem item = contacts.get(position);
        ContactInfoHolder infoHolder = holder.infoHolder;

        infoHolder.setTitleText(item.companyName);
        // The responsible_name string is used as a format pattern, with the person's name as its
        // argument.
        infoHolder.setSubTitleText(String.format(ResourceUtils.getString2(R.string.responsible_name), item.responsiblePersonName));
        // Status 2 shows an enabled apply_focus button, and status 3 shows a disabled apply_wait
        // button on a transparent background. Any other status, such as 0, hides the button and
        // shows the right view. Each branch sets both visibilities because holders are reused.
        switch (item.status) {
            case 2:
                infoHolder.setRightViewVisibility(View.GONE);
                infoHolder.setActionButtonVisibility(View.VISIBLE);
                infoHolder.setActionButtonText(ResourceUtils.getString2(R.string.apply_focus));
                infoHolder.setActionButtonEnabled(true);
                infoHolder.setActionButtonClickable(true);
                infoHolder.setActionButtonTextColor(ResourceUtils.getColor(R.color.fc6));
                infoHolder.setActionButtonBackground(R.drawable.v10_btn2_selector);

                break;
            case 3:
                infoHolder.setRightViewVisibility(View.GONE);
                infoHolder.setActionButtonVisibility(View.VISIBLE);
                infoHolder.setActionButtonText(ResourceUtils.getString2(R.string.apply_wait));
                infoHolder.setActionButtonEnabled(false);
                infoHolder.setActionButtonClickable(false);
                infoHolder.setActionButtonTextColor(ResourceUtils.getColor(R.color.fc2));
                infoHolder.setActionButtonBackground(R.drawable.transparent_background);
                break;
            default:
                infoHolder.setActionButtonVisibility(View.GONE);
                infoHolder.setRightViewVisibility(View.VISIBLE);
                break;
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // listener is called without a null check, so the constructor must get a non-null
                // listener before any row can be tapped.
                listener.onContactClick(position);
            }
        });
        infoHolder.setActionButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onContactButtonClick(position);
            }
        });
    }

    public void setFooterView(View footerView) {
        this.footerView = footerView;
        // getItemCount already counts the new footer, so getItemCount() - 1 is its index; with 5
        // contacts this notifies an insert at 5.
        notifyItemInserted(getItemCount() - 1);
    }

    public void setContacts(List<ContactItem> contacts) {
        this.contacts = contacts;
    }

    @Override
    public int getItemCount() {
        // For example, 5 contacts with a footer give 6 rows, and without a footer 5.
        return (footerView != null) ? contacts.size() + 1 : contacts.size();
    }

    @Override
    public int getItemViewType(int position) {
        // With 5 contacts and a footer, position 5 returns 1 and positions 0 to 4 return 0.
        if (footerView != null && (position == getItemCount() - 1)) {
            return 1;
        }
        return 0;
    }


    class ContactViewHolder extends RecyclerView.ViewHolder {

        ContactInfoHolder infoHolder;

        public ContactViewHolder(View itemView) {
            super(itemView);
            // The footer view has no common_list_item, so infoHolder stays null for it.
            if (itemView == footerView)
                return;
            infoHolder = ((CommonListItem) itemView.findViewById(R.id.common_list_item)).getContactInfoHolder();
        }
    }


    /**
     * Positions are adapter positions of contact rows; the footer never reports clicks, because
     * bindContactHolder returns before setting listeners on it.
     */
    public interface OnContactActionListener {
        void onContactClick(int position);

        void onContactButtonClick(int position);
    }
}
