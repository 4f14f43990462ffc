/*
 * A RecyclerView adapter over a list it shares with the caller. It writes the selection and unread
 * counts into the TabMenuItem objects and redraws only the rows that change. selectedIndex drives
 * binding, and setSelectedIndex mirrors it into each item's selected flag. A tap reads the row's
 * current position and calls the listener: onItemSelected for another tab, onItemSecondaryClick
 * for the selected one, and onItemLongClick for a long press. A tap never changes the selection
 * itself; the listener must call setSelectedIndex.
 */
package com.melvenix.android.ui.homemain.menu;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.ui.homemain.menu.data.TabMenuItem;
import com.galvonex.language.LanguageSettings;

import java.util.List;

/**
 * The home screen's tab bar. It shares the caller's item list; a tap on another tab selects it,
 * a tap on the selected tab is a secondary click. Icons are drawables named by the item.
 */
public class TabMenuAdapter extends RecyclerView.Adapter<TabMenuAdapter.TabViewHolder> {

    public interface OnMenuItemListener {
        void onItemSelected(int position);

        void onItemLongClick(int position);

        void onItemSecondaryClick(int position);
    }

    private final Context context;
    /**
     * The caller's list is stored as given, so a change the caller makes to it shows only after a
     * notify call.
     */
    private final List<TabMenuItem> items;
    private OnMenuItemListener menuItemListener;
    /**
     * The selection starts at 0, but items' selected flags stay as given until setSelectedIndex
     * runs.
     */
    private int selectedIndex = 0;

    public TabMenuAdapter(Context context, List<TabMenuItem> items) {
        this.context = context;
        this.items = items;
    }

    public void setMenuItemListener(OnMenuItemListener listener) {
        this.menuItemListener = listener;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int index) {
        // An index out of range is ignored, which covers every call on an empty list.
        if (index < 0 || index >= items.size()) {
            return;
        }
        int old = selectedIndex;
        selectedIndex = index;
        // Clears the flag of every other item, so exactly one item is marked selected.
        for (int i = 0; i < items.size(); i++) {
            items.get(i).selected = i == index;
        }
        // Only the old and the new rows are redrawn. When both are the same index, the row is
        // notified twice.
        notifyItemChanged(old);
        notifyItemChanged(index);
    }

    /**
     * -1 when no tab is of this type.
     */
    public int indexOfMenuType(MenuType type) {
        for (int i = 0; i < items.size(); i++) {
            // Returns the first match, so a type used by several tabs gives the lowest index.
            if (items.get(i).menuType == type) {
                return i;
            }
        }
        return -1;
    }

    public boolean containsMenuType(MenuType type) {
        return indexOfMenuType(type) >= 0;
    }

    public void updateUnreadCount(int index, long count) {
        if (index < 0 || index >= items.size()) {
            return;
        }
        // Skips the redraw when the count is unchanged, for example 5 to 5.
        if (items.get(index).unReadCount != count) {
            items.get(index).unReadCount = count;
            notifyItemChanged(index);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public TabViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TabViewHolder(LayoutInflater.from(context).inflate(R.layout.home_tab_menu_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final TabViewHolder holder, int position) {
        TabMenuItem item = items.get(position);
        boolean selected = position == selectedIndex;
        // The English name is used only when the language is English and nameEn is not empty;
        // otherwise name is used.
        String name = LanguageSettings.isEnglish() && !TextUtils.isEmpty(item.getNameEn()) ? item.getNameEn() : item.getName();
        holder.nameView.setText(name);
        holder.nameView.setSelected(selected);
        int iconId = getDrawableId(selected ? item.getIconFocus() : item.getIconNormal());
        // Id 0 means no drawable was found. The icon is then cleared so a recycled row does not
        // keep the previous tab's icon.
        if (iconId != 0) {
            holder.iconView.setImageResource(iconId);
        } else {
            holder.iconView.setImageDrawable(null);
        }
        if (item.unReadCount > 0) {
            holder.badgeView.setVisibility(View.VISIBLE);
            // Counts above 99 show as "99+", for example 150 gives "99+". A count of 0 or less
            // hides the badge.
            holder.badgeView.setText(item.unReadCount > 99 ? "99+" : String.valueOf(item.unReadCount));
        } else {
            holder.badgeView.setVisibility(View.GONE);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time rather than bind time, since rows can move.
                // NO_POSITION marks a row that is leaving during a layout change.
                int pos = holder.getAdapterPosition();
                if (menuItemListener == null || pos == RecyclerView.NO_POSITION) {
                    return;
                }
                if (pos == selectedIndex) {
                    menuItemListener.onItemSecondaryClick(pos);
                } else {
                    menuItemListener.onItemSelected(pos);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int pos = holder.getAdapterPosition();
                if (menuItemListener != null && pos != RecyclerView.NO_POSITION) {
                    menuItemListener.onItemLongClick(pos);
                }
                // Returning true consumes the long press even without a listener, so no click
                // follows it.
                return true;
            }
        });
    }

    private int getDrawableId(String name) {
        if (TextUtils.isEmpty(name)) {
            return 0;
        }
        // getIdentifier returns 0 when this package has no drawable of that name.
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    /**
     * Holds the icon, name and badge views, looked up once when the row is created.
     */
    static class TabViewHolder extends RecyclerView.ViewHolder {
        final ImageView iconView;
        final TextView nameView;
        final TextView badgeView;

        TabViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.tab_menu_icon);
            nameView = itemView.findViewById(R.id.tab_menu_name);
            badgeView = itemView.findViewById(R.id.tab_menu_badge);
        }
    }
}
