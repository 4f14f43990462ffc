/*
 * Shows check-in reminder times in a RecyclerView, kept sorted by their HH:mm time because the
 * adapter itself is the Comparator. setItems, addRemind and updateRemind re-sort after each
 * change, while removeRemind drops the entry found by SignRemindUtils.findRemindIndex. A shared
 * deleteMode flag, turned on by long-pressing a row, makes every row show a delete button instead
 * of an on/off switch, and a delete must be confirmed in a dialog. Row actions are passed to a
 * RemindActionListener, except the switch, which flips the reminder's own flag before reporting
 * it.
 */
package com.galvonex.checkin.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.util.ResourceUtils;
import com.dornemex.eas.eclite.ui.utils.DateUtil;
import com.galvonex.checkin.domain.SignRemindNewInfo;
import com.galvonex.checkin.utils.SignRemindUtils;
import com.galvonex.utils.dialog.DialogUtils;
import com.galvonex.utils.dialog.MyDialogBase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Description :提醒列表适配器
 */

public class ReminderListAdapter extends RecyclerView.Adapter implements Comparator<SignRemindNewInfo> {

    /**
     * Kept sorted by reminder time; setItems replaces it with the caller's list object.
     */
    private List<SignRemindNewInfo> mList = new ArrayList<>();
    private RemindActionListener listener;
    /**
     * When true, rows show delete buttons instead of switches, and tapping a row body does
     * nothing.
     */
    private boolean deleteMode;

    public ReminderListAdapter(RemindActionListener listener) {
        this.listener = listener;
    }

    /**
     * 显示删除提醒时间的确认弹窗
     *
     * @param context
     * @param remind
     */
    private void showDeleteDialog(Context context, final SignRemindNewInfo remind) {
        // Only the confirm button reports the deletion, and removing the entry is left to the
        // listener; the context is cast to Activity, so any other context type throws
        // ClassCastException.
        DialogUtils.createNormalDialog((Activity) context, ResourceUtils.getString2(R.string.tip), ResourceUtils.getString2(R.string.checkin_sign_reminder_delete_dialog_msg), ResourceUtils.getString2(R.string.cancel), new MyDialogBase.ButtonClickListener() {
            @Override
            public void onBtnClick(View v) {
                //cancel，do nothing!
            }
        }, ResourceUtils.getString2(R.string.btn_dialog_ok), new MyDialogBase.ButtonClickListener() {
            @Override
            public void onBtnClick(View v) {
                //check confirm
                if (listener != null) {
                    listener.onRemindDelete(remind);
                }
            }
        }, true, true);
    }

    /**
     * 获取指定的数据
     *
     * @param index
     * @return
     */
    private SignRemindNewInfo getItemAt(int index) {
        // An empty list or an out-of-range index yields null instead of throwing.
        if (ResourceUtils.isEmpty(mList) || index < 0 || index >= mList.size()) {
            return null;
        }
        return mList.get(index);
    }

    /**
     * 根据提醒时间，比较两个提醒的顺序
     *
     * @param info1
     * @param info2
     * @return
     */
    public int compareByRemindTime(SignRemindNewInfo info1, SignRemindNewInfo info2) {
        if (info1 != null && info2 != null) {
            // Both times are parsed with the HH:mm pattern, so reminders sort by time of day, e.g.
            // 08:30 comes before 17:45.
            return DateUtil.parseTimestamp(info1.getRemindTime(), "HH:mm").compareTo(DateUtil.parseTimestamp(info2.getRemindTime(), "HH:mm"));
        }
        // A null on either side compares as equal, and because Collections.sort is stable, such an
        // entry keeps its relative order.
        return 0;
    }

    /**
     * 绑定数据
     *
     * @param holder
     * @param index
     */
    public void bindItem(RemindItemViewHolder holder, int index) {
        holder.bind(getItemAt(index), index, deleteMode);
    }

    public boolean isDeleteMode() {
        return deleteMode;
    }

    @Override
    public int compare(SignRemindNewInfo o1, SignRemindNewInfo o2) {
        return compareByRemindTime(o1, o2);
    }

    @Override
    public int getItemCount() {
        // Returns 0 when the list is empty.
        return ResourceUtils.isEmpty(mList) ? 0 : mList.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindItem((RemindItemViewHolder) viewHolder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    /**
     * 创建holder类
     *
     * @param parent
     * @param type
     * @return
     */
    public RemindItemViewHolder createItemHolder(ViewGroup parent, int type) {

        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_reminder_list, parent, false);
        return new RemindItemViewHolder(itemView);
    }

    /**
     * 设置删除模式
     *
     * @param deleteMode
     */
    public void setDeleteMode(boolean deleteMode) {
        this.deleteMode = deleteMode;
        // Redraws every row so each one switches between its delete button and its switch.
        notifyDataSetChanged();
    }

    /**
     * 保存源数据，并排序
     *
     * @param list
     */
    public void setItems(List<SignRemindNewInfo> list) {
        mList = list;
        // The sort happens in place, so the list the caller passed in is reordered as well.
        Collections.sort(mList, this);
        notifyDataSetChanged();
    }

    /**
     * 删除提醒
     *
     * @param remind
     */
    public void removeRemind(SignRemindNewInfo remind) {
        // findRemindIndex returns -1 when the reminder is absent, and then nothing is removed or
        // redrawn.
        int index = SignRemindUtils.findRemindIndex(mList, remind);
        if (index > -1) {
            mList.remove(index);
            notifyDataSetChanged();
        }
        //清空状态
        if (ResourceUtils.isEmpty(mList)) {
            // Delete mode ends once the last reminder is gone.
            deleteMode = false;
        }
    }

    /**
     * 添加提醒
     *
     * @param remind
     */
    public void addRemind(SignRemindNewInfo remind) {
        // Appends and then re-sorts, so the new reminder ends up in its time slot rather than at
        // the end.
        mList.add(remind);
        Collections.sort(mList, this);
        notifyDataSetChanged();
    }

    /**
     * 更新提醒
     *
     * @param remind
     */
    public void updateRemind(SignRemindNewInfo remind) {

        int index = SignRemindUtils.findRemindIndex(mList, remind);

        if (index > -1) {
            // Replaces the entry in place and then re-sorts, because an edited time can move it.
            mList.set(index, remind);

            Collections.sort(mList, this);
            notifyDataSetChanged();
        }
    }

    /**
     * 监听时间列表的行为
     */
    public interface RemindActionListener {
        /**
         * 条目点击
         *
         * @param remind
         */
        void onRemindClick(SignRemindNewInfo remind);

        /**
         * 删除条目
         *
         * @param remind
         */
        void onRemindDelete(SignRemindNewInfo remind);

        /**
         * 切换条目状态，即是否生效
         *
         * @param remind
         */
        void onRemindStateChange(SignRemindNewInfo remind);

    }

    /**
     * Holds one row's views and handles its clicks, long presses and switch changes; the bound
     * reminder is stored as a tag on the views, so each handler reads it back from the view that
     * fired.
     */
    public final class RemindItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener, CompoundButton.OnCheckedChangeListener {

        /**
         * Adapter position from the last bind, compared with the reminder's current index before a
         * switch change is reported.
         */
        int index;
        TextView timeView;
        TextView weekView;
        View contentView;
        SwitchCompat remindSwitch;
        ImageView deleteButton;

        RemindItemViewHolder(View itemView) {
            super(itemView);
            timeView = itemView.findViewById(R.id.tv_time);
            weekView = itemView.findViewById(R.id.tv_week_mark);
            contentView = itemView.findViewById(R.id.rl_content);
            remindSwitch = itemView.findViewById(R.id.switch_remind);
            deleteButton = itemView.findViewById(R.id.iv_delete);
        }

        public void bind(SignRemindNewInfo remind, int index, boolean deleteMode) {
            this.index = index;
            if (deleteMode) {
                deleteButton.setVisibility(View.VISIBLE);
                deleteButton.setOnClickListener(this);
                deleteButton.setTag(remind);
                remindSwitch.setVisibility(View.GONE);
            } else {
                deleteButton.setVisibility(View.GONE);
                remindSwitch.setVisibility(View.VISIBLE);
                // setChecked is called only when the state really differs, which keeps binding
                // from triggering onCheckedChanged needlessly.
                if (remindSwitch.isChecked() != remind.isRemind()) {
                    remindSwitch.setChecked(remind.isRemind());
                }
                remindSwitch.setOnCheckedChangeListener(this);
            }
            timeView.setText(remind.getRemindTime());
            weekView.setText(remind.getWeekMarks());
            contentView.setOnClickListener(this);
            contentView.setOnLongClickListener(this);
            contentView.setTag(remind);
            // The switch is tagged even in delete mode, so onCheckedChanged always reads the
            // reminder most recently bound to this row.
            remindSwitch.setTag(remind);
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            SignRemindNewInfo remind = (SignRemindNewInfo) buttonView.getTag();
            // Acts only when the switch disagrees with the reminder and the reminder still sits at
            // this row's bound index, which filters out calls caused by binding or recycling; it
            // then flips the reminder's flag before notifying the listener.
            if (remind != null && remind.isRemind() != buttonView.isChecked()) {
                if (SignRemindUtils.findRemindIndex(mList, remind) == index && listener != null) {
                    remind.setRemind(!remind.isRemind());
                    listener.onRemindStateChange(remind);
                }
            }
        }

        @Override
        public void onClick(View v) {

            SignRemindNewInfo remind = (SignRemindNewInfo) v.getTag();

            if (remind != null) {
                if (v == contentView) {
                    // A visible delete button means delete mode, and row taps are ignored then.
                    if (deleteButton.getVisibility() == View.VISIBLE) {
                        return;
                    }

                    if (listener != null) {
                        listener.onRemindClick(remind);
                    }
                } else if (v == deleteButton) {
                    // The delete button opens the confirmation dialog instead of deleting right
                    // away.
                    showDeleteDialog(v.getContext(), remind);
                }
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (v == contentView) {
                // A long press on any row puts the whole list into delete mode; returning false
                // leaves the long click unconsumed.
                setDeleteMode(true);
                notifyDataSetChanged();
            }
            return false;
        }
    }

}
