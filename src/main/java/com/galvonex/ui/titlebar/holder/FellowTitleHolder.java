/*
 * Extends the home-main holder with cancel and send buttons for a comment mode. setShowComment
 * swaps the title and both right click tabs for these two buttons, and back again. The other
 * setters change one button's visibility or listener.
 */
package com.galvonex.ui.titlebar.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.galvonex.common.ui.res.R;

public class FellowTitleHolder extends HomeMainTitleHolder {

    private TextView sendBtn;
    private TextView cancelBtn;

    public FellowTitleHolder(Context context, int type, View titleBarView) {
        super(context, type, titleBarView);

        cancelBtn = titleBarView.findViewById(R.id.titlebar_btn_fellow_cancel_btn);
        sendBtn = titleBarView.findViewById(R.id.titlebar_btn_fellow_send_btn);
    }

    /*
    设置发送按钮的显隐
     */
    public void setSendCommentVisible(boolean visible) {

        sendBtn.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /*
    设置取消按钮的显隐
     */
    public void setCancelCommentVisible(boolean visible) {

        cancelBtn.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /*
        设置是否进入同事圈模式
     */
    public void setShowComment(boolean isFellowMode) {

        // Each branch sets all five views, so calling it twice with the same flag gives the same
        // result.
        if (isFellowMode) {
            titleView.setVisibility(View.GONE);
            firstRightClickTab.setVisibility(View.GONE);
            secondRightClickTab.setVisibility(View.GONE);
            cancelBtn.setVisibility(View.VISIBLE);
            sendBtn.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            firstRightClickTab.setVisibility(View.VISIBLE);
            secondRightClickTab.setVisibility(View.VISIBLE);
            cancelBtn.setVisibility(View.GONE);
            sendBtn.setVisibility(View.GONE);
        }
    }

    /*
        设置发送按钮监听
     */
    public void setSendCommentClickListener(View.OnClickListener listener) {
        sendBtn.setOnClickListener(listener);
    }

    /*
        设置取消按钮监听
     */
    public void setCancelCommentClickListener(View.OnClickListener listener) {
        cancelBtn.setOnClickListener(listener);
    }
}
