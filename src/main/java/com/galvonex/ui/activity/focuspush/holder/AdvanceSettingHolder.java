/*
 * Binds one configuration option in a RecyclerView row: its title and a selection icon. Clicking
 * the row updates the selected flags in the shared list and then notifies the listener. bind must
 * run before a click has any effect, because it supplies the listener, the list and the row's tag.
 */
package com.galvonex.ui.activity.focuspush.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jgxxjs.yzj.R;
import com.galvonex.ui.activity.focuspush.adapter.AdvancedSettingAdapter;
import com.galvonex.ui.activity.focuspush.data.BaseConfigInfo;

import java.util.List;

/**
 * 专注推送配置项ViewHolder
 */

public class AdvanceSettingHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    /**
     * 2 selects one item at a time and 1 toggles items independently; any other value changes no
     * flags, but the listener is still notified.
     */
    private int clickMode;
    private TextView titleView;
    /**
     * Holds the inner rl_cfg_opt row, not the root view passed to super; clicks and the tag live
     * on this inner view.
     */
    private View itemView;
    private ImageView selectedIcon;
    private AdvancedSettingAdapter.OnSettingClickListener settingListener;
    private List<BaseConfigInfo> mList;


    public AdvanceSettingHolder(View itemView, int mode) {
        super(itemView);
        this.clickMode = mode;
        titleView = (TextView) itemView.findViewById(R.id.tv_cfg_opt);
        this.itemView = itemView.findViewById(R.id.rl_cfg_opt);
        selectedIcon = (ImageView) itemView.findViewById(R.id.iv_cfg_sel);
        this.itemView.setOnClickListener(this);
    }

    public void bind(BaseConfigInfo item, AdvancedSettingAdapter.OnSettingClickListener listener, List<BaseConfigInfo> list) {
        this.settingListener = listener;
        this.mList = list;
        titleView.setText(item.getTitle());
        boolean isMute = item.isSelected();
        selectedIcon.setVisibility(isMute ? View.VISIBLE : View.INVISIBLE);
        itemView.setTag(item);
    }

    @Override
    public void onClick(View v) {
        // Ignores clicks that arrive before bind has set a listener and a tag.
        if (v != itemView || settingListener == null || v.getTag() == null) return;
        BaseConfigInfo item = (BaseConfigInfo) v.getTag();
        updateSelection(item);
        itemView.setTag(item);

        settingListener.onSettingClick(item);
    }

    private void updateSelection(BaseConfigInfo item) {
        // With a null or empty list no flags change, but onClick still notifies the listener.
        if (mList == null || mList.size() <= 0) return;
        if (clickMode == 2) {
            // single choice: only the clicked item stays selected
            item.setSelected(true);
            for (BaseConfigInfo temp : mList) {
                // Items are matched by getIndex, not by reference; for indices 0, 1 and 2,
                // clicking 1 leaves only 1 selected. Setting the clicked item first keeps it
                // selected even if it is absent from mList.
                boolean sel = item.getIndex() == temp.getIndex();
                temp.setSelected(sel);
            }
        } else if (clickMode == 1) {
            // multiple choice: toggle the clicked item
            item.setSelected(!item.isSelected());
        }

    }

}
