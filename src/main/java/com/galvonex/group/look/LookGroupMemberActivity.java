/*
 * Lists the members of an existing group, opened either by group id through putGroupExtras or with
 * a Group object; both routes carry the LINK_SPACE_GROUP flag used when a row is tapped. The
 * screen gets LookMemberViewModel and observes three of its LiveData values. The member count
 * feeds the title, the add permission shows or hides the right title button, and a navigation
 * intent opens the chat screen. Results from the contact picker are forwarded to the view model in
 * onActivityResult. That is where members are added or a new group is created.
 */
package com.galvonex.group.look;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.lifecycle.Observer;

import com.jgxxjs.yzj.R;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.ResourceUtils;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.galvonex.group.abs.AbsGroupMemberActivity;
import com.galvonex.group.abs.AbsGroupMemberAdapter;
import com.galvonex.group.abs.AbsGroupMemberViewModel;
import com.galvonex.im.chat.ui.ChatActivity;

import java.util.List;

public class LookGroupMemberActivity extends AbsGroupMemberActivity {
    public static Intent newIntentForActivity(Activity activity, String groupId, String create, boolean linkSpaceGroup) {
        Intent intent = new Intent(activity, LookGroupMemberActivity.class);
        putGroupExtras(intent, groupId, create);
        intent.putExtra("LINK_SPACE_GROUP", linkSpaceGroup);
        return intent;
    }

    public static Intent newIntentForGroup(Context context, Group group, boolean linkSpaceGroup) {
        Intent intent = new Intent(context, LookGroupMemberActivity.class);
        intent.putExtra("group", group);
        intent.putExtra("LINK_SPACE_GROUP", linkSpaceGroup);
        return intent;
    }

    private LookMemberViewModel lookMemberViewModel;

    @Override
    protected AbsGroupMemberViewModel createViewModel() {
        // The instance comes from the activity-scoped ViewModelProvider, and is kept in a field
        // because the add button and onActivityResult both call into it.
        lookMemberViewModel = LookMemberViewModel.obtain(this);
        lookMemberViewModel.getMemberCount().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                updateMemberCount(integer);
            }

            public void updateMemberCount(Integer c) {
                titleBar.setTopTitle(ResourceUtils.getFormattedString(R.string.group_member_format_count, new Object[]{c}));
            }
        });

        lookMemberViewModel.getCanAddMember().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                updateAddButton(aBoolean);
            }

            public void updateAddButton(Boolean show) {
                if (show) {
                    titleBar.setRightBtnStatus(View.VISIBLE);
                    titleBar.setRightBtnText(R.string.add);
                    // A fresh click listener is set each time the button is shown; it starts the
                    // contact picker, whose result comes back through onActivityResult.
                    titleBar.setTopRightClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            lookMemberViewModel.startAddMember(LookGroupMemberActivity.this);
                        }
                    });
                } else {
                    titleBar.setRightBtnStatus(View.GONE);
                }
            }
        });

        lookMemberViewModel.getNavigationIntent().observe(this, new Observer<Intent>() {
            @Override
            public void onChanged(Intent intent) {
                openChat(intent);
            }

            public void openChat(Intent intent) {
                // The helper's chat intent has no component, so the class is set here before
                // starting it.
                intent.setClass(LookGroupMemberActivity.this, ChatActivity.class);
                startActivity(intent);
            }
        });
        return lookMemberViewModel;
    }

    @Override
    protected AbsGroupMemberAdapter createAdapter(List<PersonDetail> data) {
        // The flag defaults to false for intents that lack it, and is passed on unchanged to every
        // row tap.
        final boolean linkSpaceGroup = getIntent().getBooleanExtra("LINK_SPACE_GROUP", false);
        LookGroupMemberAdapter adapter = new LookGroupMemberAdapter(this, data);
        adapter.setItemClickListener(new AbsGroupMemberAdapter.ItemClickListener() {
            @Override
            public void onItemClick(PersonDetail person, int layout, int position) {
                ActivityIntentTools.openPersonInfoLinked(LookGroupMemberActivity.this, person, linkSpaceGroup);
            }
        });
        return adapter;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The view model decides from the request code whether the result is an add-members or
        // create-group result; its boolean return is not used here.
        lookMemberViewModel.onActivityResult(requestCode, resultCode, data);
    }
}
