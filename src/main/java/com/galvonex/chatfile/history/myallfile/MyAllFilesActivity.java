/*
 * Shows the file list for one user inside a group chat, and hands its lifecycle events to a
 * MyAllFilesViewHolder built from the group id and user id extras. The title bar shows the user
 * name extra, and the back button closes the screen. Results from child screens either refresh the
 * list or are passed back to the caller.
 */
package com.galvonex.chatfile.history.myallfile;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.jgxxjs.yzj.R;
import com.melvenix.android.ui.SwipeBackActivity;

public class MyAllFilesActivity extends SwipeBackActivity {

    private MyAllFilesViewHolder viewHolder;

    @Override
    protected void onPreCreateLayout() {
        super.onPreCreateLayout();
        titleBar.setTopTextColor(R.color.fc1);
        titleBar.setRightBtnTextColor(R.color.fc5);
        titleBar.setTopTitle(getIntent().getExtras().getString("extra_user_name"));
        titleBar.setTopLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 99 refreshes the list whatever the result code. Request code 100 forwards
        // the result and data to the caller, and closes this screen, but only on RESULT_OK.
        if (requestCode == 99) {
            viewHolder.refreshAdapter();
        } else if (requestCode == 100 && resultCode == RESULT_OK) {
            setResult(resultCode, data);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xtfile_detail_chat);
        initActionBar(this);
        viewHolder = new MyAllFilesViewHolder(this, getIntent().getExtras().getString("extra_groupid"),
                getIntent().getExtras().getString("extra_user_id"));
        viewHolder.initView();
    }

    @Override
    protected void onDestroy() {
        // The view holder is torn down before the activity's own teardown runs.
        viewHolder.onDestroyView();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        viewHolder.onHide();
    }

    @Override
    protected void onResume() {
        super.onResume();
        viewHolder.onShow();
    }
}
