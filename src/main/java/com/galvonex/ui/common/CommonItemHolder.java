/*
 * Binds the views of one settings row found under a parent view and lets callers set its title,
 * tag, value text, arrow, switch and divider. bindAttributes reads the row's XML attributes once;
 * the setters change single views afterwards. Several methods are aliases: setTitle, setSwitchTips
 * and setLeftText all write the title, and setValue, setValueText and setMainText all write the
 * value text on the right.
 */
package com.galvonex.ui.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.galvonex.base.res.R;

/**
 * Holder for the SINGLE row of settings screens: an icon and a title on the left, a tag, a value
 * text and an arrow or a switch on the right, and a divider line below.
 */
public class CommonItemHolder extends BaseHolder {
    private View root;
    private ImageView leftIcon;
    private TextView leftText;
    private TextView tagText;
    private TextView rightText;
    private ImageView rightArrow;
    private SwitchCompat switchView;
    private View divider;

    public CommonItemHolder(Context context, View parentView) {
        super(context);
        // All views are looked up under parentView; the holder keeps them and does not inflate
        // anything.
        root = parentView.findViewById(R.id.single_item_root);
        leftIcon = (ImageView) parentView.findViewById(R.id.left_icon);
        leftText = (TextView) parentView.findViewById(R.id.left_text);
        tagText = (TextView) parentView.findViewById(R.id.center_text);
        rightText = (TextView) parentView.findViewById(R.id.right_text);
        rightArrow = (ImageView) parentView.findViewById(R.id.right_arrow);
        switchView = (SwitchCompat) parentView.findViewById(R.id.single_item_switch);
        divider = parentView.findViewById(R.id.single_item_divider);
    }

    /** Title, value text, left icon, and whether the row ends with a switch or an arrow. */
    @Override
    public void bindAttributes(AttributeSet attributeSet) {
        boolean showSwitch = false;
        // Without attributes the row has no icon, no switch and an arrow.
        boolean showArrow = true;
        if (attributeSet != null) {
            TypedArray ta = mContext.obtainStyledAttributes(attributeSet, R.styleable.CommonListItem);
            leftText.setText(ta.getString(R.styleable.CommonListItem_left_text));
            rightText.setText(ta.getString(R.styleable.CommonListItem_right_text));
            int icon = ta.getResourceId(R.styleable.CommonListItem_left_icon, 0);
            if (icon != 0) {
                leftIcon.setImageResource(icon);
            }
            // A resource id of 0 means the attribute was not given, so the icon view is hidden.
            leftIcon.setVisibility(icon != 0 ? View.VISIBLE : View.GONE);
            showSwitch = ta.getBoolean(R.styleable.CommonListItem_show_switch, false);
            // The arrow's default is the opposite of the switch, so a switch row hides its arrow
            // unless show_right_arrow is set to true.
            showArrow = ta.getBoolean(R.styleable.CommonListItem_show_right_arrow, !showSwitch);
            // Gives the TypedArray back once all attributes are read; it must not be used after
            // this.
            ta.recycle();
        } else {
            leftIcon.setVisibility(View.GONE);
        }
        switchView.setVisibility(showSwitch ? View.VISIBLE : View.GONE);
        rightArrow.setVisibility(showArrow ? View.VISIBLE : View.GONE);
        // The tag starts hidden; only setTagText with a non-empty string shows it.
        tagText.setVisibility(View.GONE);
    }

    public void setTitle(String title) {
        leftText.setText(title);
    }

    /** The text of a switch row, which stands in the title's place. */
    public void setSwitchTips(String tips) {
        leftText.setText(tips);
    }

    public void setLeftText(String text) {
        leftText.setText(text);
    }

    /** 4 marks a destructive action: the title turns red. */
    public void setTextStyle(int style) {
        // Any style other than 4 sets the normal title color fc1.
        leftText.setTextColor(mContext.getResources().getColor(style == 4 ? R.color.fc4 : R.color.fc1));
    }

    public void setTagText(String tag) {
        tagText.setText(tag);
        // Null or "" hides the tag view instead of leaving an empty gap.
        tagText.setVisibility(tag == null || tag.length() == 0 ? View.GONE : View.VISIBLE);
    }

    public void setRightText(String text) {
        rightText.setText(text);
    }

    public void setRightTextRes(int resId) {
        rightText.setText(resId);
    }

    public void setRightTextColor(int color) {
        rightText.setTextColor(color);
    }

    public void setValue(String value) {
        setRightText(value);
    }

    public void setValueText(String value) {
        setRightText(value);
    }

    public void setMainText(String text) {
        setRightText(text);
    }

    public String getRightText() {
        // Returns the text as currently shown, so it reflects the last value set by any of the
        // setters.
        return rightText.getText().toString();
    }

    public String getRightTextValue() {
        return getRightText();
    }

    public String getMainText() {
        return getRightText();
    }

    public TextView getRightTextView() {
        return rightText;
    }

    public TextView getValueView() {
        return rightText;
    }

    public void setRightArrowVisibility(int visibility) {
        rightArrow.setVisibility(visibility);
    }

    public void setItemVisibility(int visibility) {
        // Hides or shows the whole row from its root, not only its contents.
        root.setVisibility(visibility);
    }

    public void setIndexLineVisible(boolean visible) {
        divider.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setDividerVisible(boolean visible) {
        setIndexLineVisible(visible);
    }

    public void setSwitchCheck(boolean checked) {
        // setChecked calls the OnCheckedChangeListener when the state changes, so calling this
        // after setOnSwitchChangeListener reports the change to that listener.
        switchView.setChecked(checked);
    }

    public boolean isSwitchChecked() {
        return switchView.isChecked();
    }

    public void setOnSwitchChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        switchView.setOnCheckedChangeListener(listener);
    }

    public void setOnSwitchCheckedListener(CompoundButton.OnCheckedChangeListener listener) {
        setOnSwitchChangeListener(listener);
    }

    public void setSwitchClickListener(View.OnClickListener listener) {
        // A click listener runs only on taps on the switch, not when setSwitchCheck changes the
        // state.
        switchView.setOnClickListener(listener);
    }
}
