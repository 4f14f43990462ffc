/*
 * Shows a file list for choosing a file, with the list work done by a MyFileListHolder that this
 * activity creates, forwards results to and tears down.
 */
package com.melvenix.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.jgxxjs.yzj.R;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.viewholder.BaseViewHolder;
import com.melvenix.android.ui.viewholder.MyFileListHolder;

public class MyFileActivity extends SwipeBackActivity {
    private MyFileListHolder fileHolder;

    @Override
    protected void onPreCreateLayout() {
        super.onPreCreateLayout();
        titleBar.setSystemStatusBg(this);
        titleBar.setTopTitle(R.string.myfile_select_file);
        titleBar.setRightBtnStatus(View.INVISIBLE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK, such as a cancelled pick, are dropped before reaching the
        // holder.
        if (resultCode != RESULT_OK) {
            return;
        } else {
            fileHolder.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_myfile);
        initActionBar(this);
        // Built after the layout and action bar are set up, and initView is called once.
        fileHolder = new MyFileListHolder(this);
        fileHolder.initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Relies on onCreate having run, since that is where fileHolder is assigned.
        fileHolder.onDestroyView();
    }
}
