/*
 * Drives a list of reminder days and converts between its rows and an integer day mask. applyMask
 * builds seven SignReminderDay rows from a mask and refreshes the list. getSelectedMask folds the
 * rows' selected flags back into a mask. Each row's holder receives the shared change listener in
 * bindDayView.
 */
package com.galvonex.checkin.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.util.ResourceUtils;
import com.galvonex.checkin.domain.SignRemindNewInfo;
import com.galvonex.checkin.domain.SignReminderDay;
import com.galvonex.checkin.viewholder.RemindDaySetViewHolder;

import java.util.ArrayList;
import java.util.List;

public class RemindCustomDaySetAdapter extends RecyclerView.Adapter {
    /**
     * Handed to each day holder in bindDayView.
     */
    public interface DaySetChangeListener {
        void onDaySetChanged();
    }

    private List<SignReminderDay> mList;
    private DaySetChangeListener callback;

    public RemindCustomDaySetAdapter(DaySetChangeListener l) {
        callback = l;
    }

    private void setDays(List<SignReminderDay> list) {
        this.mList = list;
        notifyDataSetChanged();
    }

    /**
     * Position i is matched with DAY_INTS[(i + 1) % 7], so positions 0 to 5 use entries 1 to 6 and
     * position 6 wraps to entry 0. A day is selected only when that entry ANDed with the mask is
     * greater than zero.
     */
    private static List<SignReminderDay> buildDaysFromMask(int attendDayMask) {
        List<SignReminderDay> list = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            SignReminderDay reminderDay = new SignReminderDay();
            reminderDay.setDay(i);

            int electDayMask = SignRemindNewInfo.DAY_INTS[(i + 1) % 7] & attendDayMask;
            if (electDayMask > 0) {
                reminderDay.setSelect(true);
            } else {
                reminderDay.setSelect(false);
            }

            list.add(reminderDay);
        }
        return list;
    }

    /**
     * Returns null for an empty list or an out-of-range position, so the holder may be bound to
     * null.
     */
    private SignReminderDay getDay(int position) {
        if (!ResourceUtils.isEmpty(mList) && position >= 0 && position < mList.size()) {
            return mList.get(position);
        }
        return null;
    }

    public void bindDayView(RemindDaySetViewHolder holder, final int position) {
        final SignReminderDay reminderDay = getDay(position);
        holder.bind(reminderDay, callback);
    }

    /**
     * Uses the same position-to-entry mapping as buildDaysFromMask. For example, with only
     * positions 0 and 6 selected, the result is DAY_INTS[1] | DAY_INTS[0]. It returns 0 before
     * applyMask has run.
     */
    public int getSelectedMask() {
        if (ResourceUtils.isEmpty(mList)) {
            return 0;
        }
        int mask = 0;
        for (int index = 0; index < mList.size(); index++) {
            SignReminderDay reminderDay = mList.get(index);
            if (reminderDay.isSelect()) {
                mask |= SignRemindNewInfo.DAY_INTS[(index + 1) % 7];
            }
        }
        return mask;
    }

    @Override
    public int getItemCount() {
        // The count stays zero until applyMask supplies the list.
        if (ResourceUtils.isEmpty(mList)) {
            return 0;
        }
        return mList.size();
    }

    /**
     * The only public way to fill the adapter; it replaces the list and redraws all rows.
     */
    public void applyMask(int mask) {
        setDays(buildDaysFromMask(mask));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindDayView((RemindDaySetViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateDayViewHolder(parent, viewType);
    }

    public RemindDaySetViewHolder inflateDayViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_custom_reminder_day_set, parent, false);
        return new RemindDaySetViewHolder(view);
    }
}
