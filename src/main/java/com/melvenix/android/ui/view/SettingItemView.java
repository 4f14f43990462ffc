/*
 * A settings row made by inflating one layout into this LinearLayout, with setters that put an
 * icon, key text and value text into its children and show or hide the arrow, value and bottom
 * line. Both constructors inflate and then look up children by id, so every setter relies on those
 * ids being in that layout.
 */
package com.melvenix.android.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.jgxxjs.yzj.R;

public class SettingItemView extends LinearLayout {
    private Context context;

    private View itemView;
    private ImageView icon;
    private ImageView arrowIcon;
    private TextView keyView;
    private TextView valueView;
    private View downLineView;

    public SettingItemView(Context context) {
        super(context);
        this.context = context;
        // Inflating with this as root attaches the layout's views as children of this
        // LinearLayout, which initViews then searches by id.
        LayoutInflater.from(context).inflate(R.layout.fag_common_setting_item, this);
        // The view sets its own match-parent width and wrap-content height, using
        // Toolbar.LayoutParams.
        setLayoutParams(new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT, Toolbar.LayoutParams.WRAP_CONTENT));
        initViews();
    }

    public SettingItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.fag_common_setting_item, this);
        setLayoutParams(new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT, Toolbar.LayoutParams.WRAP_CONTENT));
        initViews();
    }

    private void initViews() {
        this.itemView = this.findViewById(R.id.common_setting_item_parent);
        this.icon = (ImageView) this.findViewById(R.id.common_setting_item_icon);
        this.arrowIcon = (ImageView) this.findViewById(R.id.common_setting_item_arrow);
        this.keyView = (TextView) this.findViewById(R.id.common_setting_item_key);
        this.valueView = (TextView) this.findViewById(R.id.common_setting_item_value);
        this.downLineView = this.findViewById(R.id.common_setting_item_downline);
    }

    /**
     * status is a View visibility constant such as VISIBLE, INVISIBLE or GONE; setDownLineStatus
     * and setValueStatus take the same values.
     */
    public void setArrowStatus(int status) {
        this.arrowIcon.setVisibility(status);
    }
    
    public void setDownLineStatus(int status) {
        this.downLineView.setVisibility(status);
    }

    public void setIcon(int resId) {
        this.icon.setImageResource(resId);
    }

    public void setKey(String key) {
        this.keyView.setText(key);
    }

    public void setValue(String value) {
        this.valueView.setText(value);
    }
    
    public void setValueStatus(int value) {
        this.valueView.setVisibility(value);
    }

}
