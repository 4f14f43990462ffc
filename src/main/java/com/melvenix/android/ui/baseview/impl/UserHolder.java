/*
 * Looks up a user row's avatar and name views once; ContactUserBinder keeps this holder in the
 * view's tag and fills it on each bind.
 */
package com.melvenix.android.ui.baseview.impl;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.ui.baseview.BaseViewHolder;

public class UserHolder extends BaseViewHolder {


    public ImageView avatar;
    public TextView nameView;

    public UserHolder(View view) {
        super(view);
        avatar = view.findViewById(R.id.iv_user_avatar);
        nameView = view.findViewById(R.id.tv_user_name);
    }
}
