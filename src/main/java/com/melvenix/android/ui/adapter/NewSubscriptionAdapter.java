/*
 * Shows PersonItem entries in a RecyclerView as two kinds of row: entries flagged collapsed become
 * title rows showing their title name, and all others become icon-and-label rows. An item row
 * either loads the person's photo as a circle and reports taps on the image to onPersonClick, or,
 * for an entry without a person whose title matches the ext_170 string, shows a local image and
 * reports taps to onTitleClick. setItems only swaps the list reference and does not notify, so the
 * list refreshes only when the caller notifies the adapter.
 */
package com.melvenix.android.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.data.entity.PersonItem;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.util.ResourceUtils;
import com.dornemex.eas.eclite.model.PersonDetail;

import java.util.ArrayList;
import java.util.List;

public class NewSubscriptionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Starts as an empty list so getItemCount works before setItems; setItems keeps the caller's
     * list by reference, and passing null makes getItemCount throw NullPointerException.
     */
    protected List<PersonItem> items = new ArrayList<>();
    protected ItemClickListener listener;
    /**
     * Arbitrary distinct view type codes; onCreateViewHolder tests only titleViewType, so any
     * other value gets an ItemViewHolder.
     */
    private final int titleViewType = 101;
    private final int itemViewType = 102;

    public interface ItemClickListener {

        void onPersonClick(PersonDetail personDetail);

        void onTitleClick();
    }

    public void setListener(ItemClickListener clickListener) {
        this.listener = clickListener;
    }

    public void setItems(List<PersonItem> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        PersonItem personItem = items.get(position);
        // The collapsed flag alone decides the row kind, e.g. a collapsed entry gets 101 and a
        // title row.
        return personItem.isCollapsed() ? titleViewType : itemViewType;
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        final PersonItem item = items.get(position);
        // The branch follows the holder's class, which onCreateViewHolder chose from
        // getItemViewType for this position.
        if (holder instanceof TitleViewHolder) {
            TitleViewHolder titleViewHolder = (TitleViewHolder) holder;
            titleViewHolder.textView.setText(item.getTitleName());
        }
        if (holder instanceof ItemViewHolder) {
            if (item.getPersonDetail() != null) {
                // Loads the photo URL as a circle into the recycled ImageView, with
                // app_img_app_normal as the default drawable.
                ImageLoaderUtils.displayDefaultCircle(MelvenixApplication.getContext(), item.getPersonDetail().getPhotoUrl(), ((ItemViewHolder) holder).imageView, R.drawable.app_img_app_normal);
                ((ItemViewHolder) holder).titleView.setText(item.getPersonDetail().name);
                ((ItemViewHolder) holder).titleView.setTextColor(MelvenixApplication.getContext().getResources().getColor(R.color.fc1));
                ((ItemViewHolder) holder).imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener is read at click time, so it may be set or replaced after
                        // rows are bound; with none set the tap is ignored.
                        if (listener != null) {
                            listener.onPersonClick(item.getPersonDetail());
                        }
                    }
                });
            } else {
                // Only a person-less entry whose title equals the ext_170 string is bound in this
                // branch; the null check keeps equals from running on a missing title.
                if (item.getTitleName() != null && item.getTitleName().equals(ResourceUtils.getString2(R.string.ext_170))) {
                    // Cancels any photo load still pending on this recycled ImageView so it cannot
                    // overwrite the local image set next.
                    com.bumptech.glide.Glide.clear(((ItemViewHolder) holder).imageView);
                    ((ItemViewHolder) holder).imageView.setImageResource(item.getImageResource());
                    ((ItemViewHolder) holder).titleView.setText(item.getTitleName());
                    ((ItemViewHolder) holder).titleView.setTextColor(MelvenixApplication.getContext().getResources().getColor(R.color.fc2));
                    ((ItemViewHolder) holder).imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onTitleClick();
                            }
                        }
                    });
                }
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == titleViewType) {
            // With a null root, the LayoutInflater does not apply the layout_* attributes of the
            // layout's root view.
            View view = LayoutInflater.from(MelvenixApplication.getContext()).inflate(R.layout.layout_subscription_list_title, null);
            TitleViewHolder titleViewHolder = new TitleViewHolder(view);
            return titleViewHolder;
        } else {
            View view = LayoutInflater.from(MelvenixApplication.getContext()).inflate(R.layout.layout_subscription_list_item, null);
            ItemViewHolder itemViewHolder = new ItemViewHolder(view);
            return itemViewHolder;
        }
    }

    /**
     * Holds the title TextView so each bind skips a findViewById lookup.
     */
    public static class TitleViewHolder extends RecyclerView.ViewHolder {

        public TextView textView;

        public TitleViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.textview);
        }
    }

    /**
     * Holds the label and icon views of an item row, looked up once per inflated view.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;
        public ImageView imageView;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.text_view);
            imageView = (ImageView) itemView.findViewById(R.id.image_view);
        }
    }
}
