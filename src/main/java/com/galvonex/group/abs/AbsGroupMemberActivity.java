package com.galvonex.group.abs;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.jgxxjs.yzj.R;
import com.melvenix.android.ui.SwipeBackActivity;

import java.util.List;

/**
 * A screen listing a group's members. The group comes from the "group" extra or is read by the
 * "groupId" extra; subclasses supply the view model (which decides who is listed and in what
 * order) and the row adapter, created once the members are loaded.
 */
public abstract class AbsGroupMemberActivity extends SwipeBackActivity {

    protected AbsGroupMemberViewModel viewModel;
    protected AbsGroupMemberAdapter adapter;
    protected RecyclerView recyclerView;

    /**
     * create is handed on as the "create" extra, as the chat screen passes it.
     */
    public static void putGroupExtras(Intent intent, String groupId, String create) {
        intent.putExtra("groupId", groupId);
        intent.putExtra("create", create);
    }

    protected abstract AbsGroupMemberViewModel createViewModel();

    protected abstract AbsGroupMemberAdapter createAdapter(List<PersonDetail> data);

    protected int getLayoutId() {
        return R.layout.im_group_member_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        initActionBar(this);
        recyclerView = findViewById(R.id.rv_group_member);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        viewModel = createViewModel();
        Object group = getIntent().getSerializableExtra("group");
        if (viewModel.getGroup() == null && group instanceof Group) {
            viewModel.setGroup((Group) group);
        }
        viewModel.getMembersLiveData().observe(this, new Observer<GroupMemberResult>() {
            @Override
            public void onChanged(GroupMemberResult result) {
                onMembersLoaded(result);
            }
        });
        viewModel.loadMembers(getIntent().getStringExtra("groupId"));
    }

    @Override
    protected void onPreCreateLayout() {
        super.onPreCreateLayout();
        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            titleBar.setTopTitle(title);
        }
    }

    /**
     * The first result creates the adapter; later ones replace its rows.
     */
    protected void onMembersLoaded(GroupMemberResult result) {
        if (adapter == null) {
            adapter = createAdapter(result.getMembers());
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setData(result.getMembers());
        }
    }
}
