package com.galvonex.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import com.jgxxjs.yzj.R;
import com.melvenix.android.ui.SwipeBackActivity;
import com.galvonex.ui.viewHolder.KdFileMainViewHolder;

/**
 * The file picker over three tabs (my files, shared files, public files); the view holder does
 * the work and sends the picked files back.
 */
public class KdFileMainActivity extends SwipeBackActivity {
    private KdFileMainViewHolder viewHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_kd_file_main);
        initActionBar(this);
        mTitleBar.setTopTitle(R.string.myfile_yunpan);
        viewHolder = new KdFileMainViewHolder(this);
        viewHolder.initViews();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        viewHolder.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        viewHolder.onDestroyView();
    }
}
