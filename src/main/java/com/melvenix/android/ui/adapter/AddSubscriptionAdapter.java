/*
 * Shows a list of PersonDetail rows, each with an avatar, a name, a note and a right-hand
 * subscribe button. Binding picks the button's look from isPubAccSubscribed(): an active subscribe
 * button, or a finished "subscribed" label with no click handler. Tapping subscribe sets the
 * item's subscribe field, restyles the button in place and passes the person to the
 * SubscriptionListener. Row taps go to the same listener's onItemClick. setItems only swaps the
 * list reference, so the caller must tell the RecyclerView to refresh.
 */
package com.melvenix.android.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.util.DensityUtils;
import com.melvenix.android.util.ResourceUtils;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.galvonex.ui.common.CommonListItem;
import com.galvonex.ui.common.ContactInfoHolder;

import java.util.ArrayList;
import java.util.List;

public class AddSubscriptionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * May be null. Every callback below checks it before use.
     */
    private SubscriptionListener listener;

    private Context context;

    /**
     * Starts empty so getItemCount works before setItems is called. A null list passed to setItems
     * would make items.size() throw.
     */
    private List<PersonDetail> items = new ArrayList<>();

    public AddSubscriptionAdapter(Context context) {
        this.context = context;
    }

    public void setListener(SubscriptionListener listener) {
        this.listener = listener;
    }

    public void setItems(List<PersonDetail> items) {
        // Keeps the caller's list itself, not a copy, and sends no change notification.
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder recyclerViewHolder, int position) {
        final PersonDetail detail = items.get(position);
        // A null entry returns before any view is touched, so the row keeps whatever its previous
        // binding showed.
        if (detail == null) {
            return;
        }
        // This cast holds because onCreateViewHolder only ever creates ItemViewHolder.
        final ItemViewHolder holder = (ItemViewHolder) recyclerViewHolder;
        holder.contactHolder.loadDefaultPeopleAvatar(detail.getPhotoUrl());
        holder.contactHolder.setFirstLineTextOrEmpty(detail.name);
        holder.contactHolder.setSecondLineTextOrEmpty(detail.note);
        holder.contactHolder.setRightButtonVisibility(View.VISIBLE);
        holder.contactHolder.setRightButtonBackground(R.drawable.bg_subscription);

        // Both branches set text, colour and click listener, because a recycled row still carries
        // the previous person's button state.
        if (!detail.isPubAccSubscribed()) {
            holder.contactHolder.setRightButtonText(ResourceUtils.getString2(R.string.ext_561));
            holder.contactHolder.setRightButtonTextColor(MelvenixApplication.getContext().getResources().getColor(R.color.fc1));
            holder.contactHolder.setRightButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Changes the bound item's field in place. The button is restyled directly
                    // here rather than through a rebind.
                    detail.subscribe = 0;
                    holder.contactHolder.setRightButtonText(ResourceUtils.getString2(R.string.has_subscription));
                    holder.contactHolder.setRightButtonTextColor(MelvenixApplication.getContext().getResources().getColor(R.color.fc17));
                    if (listener != null) {
                        listener.onSubscribe(detail);
                    }
                    // Removing the listener makes the subscribe tap fire only once for this
                    // binding.
                    holder.contactHolder.setRightButtonClickListener(null);
                }
            });
        } else {
            holder.contactHolder.setRightButtonText(ResourceUtils.getString2(R.string.has_subscription));
            holder.contactHolder.setRightButtonTextColor(MelvenixApplication.getContext().getResources().getColor(R.color.fc17));
            holder.contactHolder.setRightButtonClickListener(null);
        }

        // Set again on every bind so the click reports the person currently bound, not the one the
        // recycled row showed before.
        holder.commonItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(detail);
                }
            }
        });

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated against the list, not attached, so the row keeps its root's match_parent width.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_add_subscription_item, parent, false);
        return new ItemViewHolder(view);
    }

    /**
     * Finds the contact holder once and makes the name ellipsize at its end. It also pads and
     * centres the button when the row is created, so binding does not repeat this work.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {

        private final ContactInfoHolder contactHolder;

        public CommonListItem commonItem;

        public ItemViewHolder(View itemView) {
            super(itemView);
            commonItem = itemView.findViewById(R.id.common_list_item);
            contactHolder = commonItem.getContactInfoHolder();
            TextView tvName= itemView.findViewById(R.id.first_line_text);
            tvName.setEllipsize(TextUtils.TruncateAt.END);
            TextView tvSubscription = itemView.findViewById(R.id.right_btn);
            // Applies 12dp of horizontal padding, converted to pixels, on each side of the button
            // and no vertical padding.
            int padding = DensityUtils.dip2px(itemView.getContext(), 12.0f);
            tvSubscription.setPadding(padding, 0, padding, 0);
            tvSubscription.setGravity(Gravity.CENTER);
        }
    }

    /**
     * onSubscribe is called after the button already shows the subscribed state. onItemClick is
     * called for taps anywhere on the row.
     */
    public interface SubscriptionListener {
        void onSubscribe(PersonDetail personDetail);

        void onItemClick(PersonDetail personDetail);
    }
}
