/*
 * One row of a day-of-week picker for reminders. It shows the localized day name and a check icon,
 * and a tap toggles the bound SignReminderDay's selection in place. bind stores the day as the tag
 * of the content view and keeps the change listener. onClick reads the day back from the tag,
 * flips its selection, redraws the icon and notifies the listener.
 */
package com.galvonex.checkin.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.util.ResourceUtils;
import com.galvonex.checkin.adapter.RemindCustomDaySetAdapter;
import com.galvonex.checkin.domain.SignReminderDay;

/**
 * 提醒日期设置
 */
public class RemindDaySetViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private TextView tvDay;
    private ImageView ivSelect;
    private View llContent;
    /**
     * Replaced on every bind because holders are reused for different days.
     */
    private RemindCustomDaySetAdapter.DaySetChangeListener listener;



    public RemindDaySetViewHolder(View itemView) {
        super(itemView);
        tvDay = itemView.findViewById(R.id.tv_day);
        ivSelect = itemView.findViewById(R.id.iv_select);
        llContent = itemView.findViewById(R.id.ll_content);

        // Only the content area is clickable, not the whole item view.
        llContent.setOnClickListener(this);
    }

    /**
     * Day 0 is Monday and 6 is Sunday. Any other value, such as 7 or -1, falls back to the Monday
     * label.
     */
    private String getDayName(SignReminderDay day){
        switch (day.getDay()) {
            case 0:
                return ResourceUtils.getString2(R.string.mobile_checkin_repeat_mon);
            case 1:
                return ResourceUtils.getString2(R.string.mobile_checkin_repeat_tue);
            case 2:
                return ResourceUtils.getString2(R.string.mobile_checkin_repeat_wed);
            case 3:
                return ResourceUtils.getString2(R.string.mobile_checkin_repeat_thur);
            case 4:
                return ResourceUtils.getString2(R.string.mobile_checkin_repeat_fri);
            case 5:
                return ResourceUtils.getString2(R.string.mobile_checkin_repeat_sat);
            case 6:
                return ResourceUtils.getString2(R.string.mobile_checkin_repeat_sun);
            default:
                return ResourceUtils.getString2(R.string.mobile_checkin_repeat_mon);
        }
    }

    /**
     * Until bind has run, the tag is null and taps are ignored.
     */
    public void bind(SignReminderDay day, RemindCustomDaySetAdapter.DaySetChangeListener listener){
        tvDay.setText(getDayName(day));
        ivSelect.setImageResource(day.isSelect() ? R.drawable.common_rect_check : R.drawable.common_rect_uncheck);
        this.listener = listener;
        llContent.setTag(day);
    }


    @Override
    public void onClick(View v) {
        if (v == llContent) {
            // The tag is the same object passed to bind, so toggling it changes the adapter's data
            // item directly. The icon is updated here instead of rebinding the row.
            SignReminderDay d = (SignReminderDay)v.getTag();
            if (d != null) {
                boolean isSelect = !d.isSelect();
                d.setSelect(isSelect);
                ivSelect.setImageResource(isSelect ? R.drawable.common_rect_check : R.drawable.common_rect_uncheck);

                if (listener != null) listener.onDaySetChanged();
            }
        }
    }
}
