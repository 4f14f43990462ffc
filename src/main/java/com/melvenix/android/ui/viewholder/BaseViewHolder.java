/*
 * Supplies empty lifecycle callbacks for subclasses to override as needed; every method here does
 * nothing by default.
 */
package com.melvenix.android.ui.viewholder;

import android.content.Intent;

public abstract class BaseViewHolder {
    public void initViews(){}
    public void onShow(){}
    public void onHide(){}
    public void onRefresh(){}
    public void onActivityResult(int requestCode, int resultCode, Intent data) {}
    public void onDestroyView(){}
}
