/*
 * One editable row that caches its app id and path fields, a selection checkbox and a delete icon
 * from the item layout. The fields are public, so the adapter sets values and listeners on them
 * directly.
 */
package com.galvonex.ui.adapter.viewholder;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.jgxxjs.yzj.R;

public class HybridSettingViewHolder extends RecyclerView.ViewHolder {

    public EditText appIdEdit;
    public EditText appPathEdit;
    public CheckBox selectBox;
    public ImageView deleteIcon;

    public HybridSettingViewHolder(View itemView) {
        super(itemView);

        deleteIcon = (ImageView) itemView.findViewById(R.id.iv_delete);
        appIdEdit = (EditText) itemView.findViewById(R.id.et_app_id);
        appPathEdit = (EditText) itemView.findViewById(R.id.et_app_path);
        selectBox = (CheckBox) itemView.findViewById(R.id.cb_select);
    }
}
