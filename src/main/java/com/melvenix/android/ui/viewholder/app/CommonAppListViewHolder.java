/*
 * Holds the views of one app-list row: the constructor looks up the icon, the name and the
 * new-marker image in the row view once, so code that binds a row can use the public fields
 * directly without searching the view again.
 */
package com.melvenix.android.ui.viewholder.app;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jgxxjs.yzj.R;

public class CommonAppListViewHolder extends RecyclerView.ViewHolder {

    public ImageView appIcon;
    public TextView appName;
    public ImageView newButton;


    public CommonAppListViewHolder(View itemView) {
        super(itemView);
        appIcon = itemView.findViewById(R.id.ic_app_ico);
        appName = itemView.findViewById(R.id.ic_app_name);
        newButton = itemView.findViewById(R.id.local_new_btn);
    }
}
