/*
 * Binds a SettingItem row, with the label taken from item.type and the right side chosen by
 * mValue. A null value shows an arrow, and a Boolean shows a checkable control. A click on the row
 * or on the control flips a Boolean mValue in place, updates the control and then notifies
 * item.listener with the item and its position.
 */
package com.galvonex.ui.adapter.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.galvonex.ui.activity.ColorEggsActivity.SettingItem;

public class SimpleSettingViewHolder extends BaseCommonViewHolder<SettingItem> {


    /**
     * Holds the bound item so that the click listener flips the value on the object currently
     * bound.
     */
    private SettingItem settingItem;
    private ImageView leftIcon;
    private TextView leftText;
    private TextView centerText;
    private ImageView rightAvatar;
    private ImageView rightIcon;
    private TextView rightText;
    private TextView noticeCircle;
    private ImageView rightArrow;
    private RadioButton callRemindSwitch;
    private ImageView divider;

    public SimpleSettingViewHolder(View itemView) {
        super(itemView);

        leftIcon = (ImageView) itemView.findViewById(R.id.left_icon);
        leftText = (TextView) itemView.findViewById(R.id.left_text);
        centerText = (TextView) itemView.findViewById(R.id.center_text);
        rightAvatar = (ImageView) itemView.findViewById(R.id.right_avatar);
        rightIcon = (ImageView) itemView.findViewById(androidx.media.R.id.right_icon);
        rightText = (TextView) itemView.findViewById(R.id.right_text);
        noticeCircle = (TextView) itemView.findViewById(R.id.notice_circle);
        rightArrow = (ImageView) itemView.findViewById(R.id.right_arrow);
        callRemindSwitch = (RadioButton) itemView.findViewById(R.id.switch_call_remind);
        divider = (ImageView) itemView.findViewById(R.id.line);
    }

    public void bindSetting(SettingItem item, final int position){

        settingItem = item;

        // Everything is made visible and then selectively hidden. This clears any state left by a
        // recycled row before the per-item choices are made.
        leftIcon.setVisibility(View.VISIBLE);
        leftText.setVisibility(View.VISIBLE);
        centerText.setVisibility(View.VISIBLE);
        rightAvatar.setVisibility(View.VISIBLE);
        rightIcon.setVisibility(View.VISIBLE);
        rightText.setVisibility(View.VISIBLE);
        noticeCircle.setVisibility(View.VISIBLE);
        rightArrow.setVisibility(View.VISIBLE);
        callRemindSwitch.setVisibility(View.VISIBLE);
        divider.setVisibility(View.VISIBLE);

        leftIcon.setVisibility(View.GONE);
        leftText.setText(item.type);
        centerText.setText("");

        rightAvatar.setVisibility(View.GONE);
        rightIcon.setVisibility(View.GONE);
        rightText.setVisibility(View.INVISIBLE);
        noticeCircle.setVisibility(View.INVISIBLE);

        // An mValue of any other type matches neither branch, so the switch and the arrow both
        // stay visible and the switch keeps its previous checked state.
        if (item.mValue == null) {
            callRemindSwitch.setVisibility(View.GONE);
            rightArrow.setVisibility(View.VISIBLE);
        } else if (item.mValue instanceof Boolean) {
            callRemindSwitch.setVisibility(View.VISIBLE);
            callRemindSwitch.setChecked((Boolean) item.mValue);
            rightArrow.setVisibility(View.GONE);
            rightText.setVisibility(View.GONE);
        }

        //点击响应Item点击事件
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //如果是Switch的点击事件，直接更新
                if (settingItem.mValue instanceof Boolean) {
                    // The value is flipped on the item itself, so a later rebind shows the new
                    // state. For example, true becomes false and the control is unchecked.
                    settingItem.mValue = !((Boolean) settingItem.mValue);
                    callRemindSwitch.setChecked((Boolean) settingItem.mValue);
                }
                // The callback runs after the toggle, so it sees the updated value.
                if (item.listener != null) {
                    item.listener.onItemAction(item, position);
                }
            }
        };

        // The row and the switch share one listener, so a tap on either flips the value once and
        // fires the callback once.
        callRemindSwitch.setOnClickListener(listener);
        itemView.setOnClickListener(listener);
    }

    /**
     * Entry point from bind, which hands on only a SettingItem (the type argument above).
     */
    @Override
    public void bindItem(SettingItem data, int position) {
        bindSetting(data, position);
    }
}
