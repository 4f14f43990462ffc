/*
 * Title area for forwarding to several targets, shown as a grid of avatars. initView inflates the
 * layout and sets up the RecyclerView, so it must run before bindTargets. bindTargets is the only
 * bind method here that changes the view.
 */
package com.galvonex.im.forward.title;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jgxxjs.yzj.R;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.galvonex.im.forward.ForwardTarget;
import com.galvonex.im.forward.contract.ForwardTitleContract;

import java.util.List;

/**
 * Description : 转发多个目的地标题
 */

public class MultiTitleView implements ForwardTitleContract {
    private RecyclerView mRecyclerView;
    private MultiTitleAdapter adapter;

    @Override
    public void initView(Context context, FrameLayout container) {
        View inflate = LayoutInflater.from(context).inflate(R.layout.forward_multi_title, container, true);
        mRecyclerView = inflate.findViewById(R.id.recyclerView);
        // Six avatars per row; further targets wrap onto more rows.
        mRecyclerView.setLayoutManager(new GridLayoutManager(context, 6));
    }

    @Override
    public void bindSingleTarget(Context context, ForwardTarget target) {

    }

    @Override
    public void bindPersons(Context context, List<PersonDetail> personDetails) {

    }

    @Override
    public void bindTargets(Context context, List<ForwardTarget> targets) {
        // Each call replaces the adapter, so the grid shows the list from the latest call.
        adapter = new MultiTitleAdapter(context,targets);
        mRecyclerView.setAdapter(adapter);
    }
}
